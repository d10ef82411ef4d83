package via.rider.activities;

import android.content.DialogInterface;

import via.rider.model.CallSource;

/**
 * Dialog button that opens the ride feedback details, tagging the call with this class and a
 * source label.
 */
class RideFeedbackDetailsClickListener implements DialogInterface.OnClickListener {
    final MapActivity.RideFeedbackResponseListener rRef;

    RideFeedbackDetailsClickListener(MapActivity.RideFeedbackResponseListener rRef) {
        this.rRef = rRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        rRef.mapActivity.showRideFeedbackDetails(
                new CallSource(
                        RideFeedbackDetailsClickListener.class,
                        "OnRideFeedbackDetailsResponse::showAlertDialog"
                )
        );
    }
}
