package via.rider.activities;

import android.view.View;

/**
 * No support actions: the fallback button opens the support center.
 */
class NoSupportActionsListener implements View.OnClickListener {
    final MapActivity activity;

    NoSupportActionsListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openSupportCenter(view, null, true);
    }
}
