/*
 * On a click, opens the map activity's drawer with the accepted-proposal controller's state, then
 * refreshes the NavigationDrawerFragment held in the left_drawer container.
 */
package via.rider.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import via.rider.components.ViewClickListener;
import via.rider.fragments.NavigationDrawerFragment;

import viavan.rider.R;

/**
 * Click listener that updates the drawer and refreshes the {@link NavigationDrawerFragment}.
 */
class DrawerToggleListener extends ViewClickListener {
    final MapActivity activity;

    DrawerToggleListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewClicked(View v) {
        activity.drawerLayout.open(activity.getAcceptedProposalController().getState());

        Fragment fragment =
                activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);

        // A missing fragment is null and fails this check, so the refresh is skipped.
        if (fragment instanceof NavigationDrawerFragment) {
            ((NavigationDrawerFragment) fragment).refreshDrawer();
        }
    }
}
