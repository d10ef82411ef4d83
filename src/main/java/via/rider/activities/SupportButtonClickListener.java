/*
 * Turns each click into a fresh InRideSupportClickEvent and passes it to the map activity's
 * in-ride support handler.
 */
package via.rider.activities;

import android.view.View;

import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.InRideSupportClickEvent;

class SupportButtonClickListener extends ViewClickListener {

    final MapActivity mapActivity;

    SupportButtonClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onViewClick(View v) {
        mapActivity.onInRideSupportButtonClick(new InRideSupportClickEvent());
    }
}
