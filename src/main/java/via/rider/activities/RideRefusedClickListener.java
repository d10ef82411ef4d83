/*
 * Handles the button on a ride-refused dialog. It returns the rider to the ride sheet unless a
 * ride is in progress, and opens the refusal's URL when one is given.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.text.TextUtils;

import via.rider.frontend.error.RideRequestRefused;
import via.rider.util.EmailSender;

class RideRefusedClickListener implements DialogInterface.OnClickListener {
    final MapActivity mapActivity;
    final RideRequestRefused refused;

    RideRefusedClickListener(MapActivity mapActivity, RideRequestRefused refused) {
        this.mapActivity = mapActivity;
        this.refused = refused;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapActivity.log.debug("FTTG: url = " + refused.getUrl());

        // The ride sheet is shown before the URL is opened. TextUtils.isEmpty treats both null and
        // empty as absent, so either one skips the opening step.
        if (!mapActivity.isRideInProgress()) {
            mapActivity.showRideSheet();
        }

        if (!TextUtils.isEmpty(refused.getUrl())) {
            EmailSender.openUrl(mapActivity, refused.getUrl());
        }
    }
}
