/*
 * Camera animation callback for the origin-and-destination animation. It resets the activity's
 * proposal state whether the animation finishes or is cancelled, so an interrupted animation still
 * leaves that state reset.
 */
package via.rider.activities;

import com.google.android.gms.maps.GoogleMap;

class OriginDestinationAnimationCallback implements GoogleMap.CancelableCallback {

    final MapActivity mapActivity;

    OriginDestinationAnimationCallback(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onCancel() {
        MapActivity.log.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd cancel");
        mapActivity.resetProposalState();
    }

    @Override
    public void onFinish() {
        MapActivity.log.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd finish");
        mapActivity.resetProposalState();
    }
}
