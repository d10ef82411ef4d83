/*
 * Dialog button that opens the map activity's ride feedback details. It tags the call with a
 * CallSource made of this class and a fixed label.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.model.CallSource;

class RideFeedbackDetailsClickListener implements DialogInterface.OnClickListener {
    final MapActivity mapActivity;

    RideFeedbackDetailsClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mapActivity.showRideFeedbackDetails(
                new CallSource(
                        RideFeedbackDetailsClickListener.class,
                        "OnRideFeedbackDetailsResponse::showAlertDialog"
                )
        );
    }
}
