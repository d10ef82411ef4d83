/*
 * On a click, moves the map's bottom sheet to state 4 and then asks the activity to request the
 * share configuration.
 */
package via.rider.activities;

import android.view.View;

import via.rider.components.ViewClickListener;

/* package */ class MapClickListener extends ViewClickListener {

    /* package */ final MapActivity activity;

    /* package */ MapClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewClicked(View v) {
        activity.bottomSheetView.setState(4);
        activity.requestShareConfiguration();
    }
}
