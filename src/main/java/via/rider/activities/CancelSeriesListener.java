/*
 * Both answers log the confirmation first and then pass the same series and ride to the screen's
 * cancelRide, so the two paths differ only in its last argument.
 */
package via.rider.activities;

import via.rider.dialog.ConfirmDialog;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;

/**
 * Answer to "cancel all rides in the series?": yes cancels the whole series, no only this ride.
 */
class CancelSeriesListener implements ConfirmDialog.ConfirmListener {
    final MyNextJourneysActivity activity;
    final PrescheduledSeries series;
    final PrescheduledRide ride;

    CancelSeriesListener(MyNextJourneysActivity activity, PrescheduledSeries series, PrescheduledRide ride) {
        this.activity = activity;
        this.series = series;
        this.ride = ride;
    }

    @Override
    public void onConfirm() {
        activity.trackCancelConfirmation();
        // The flag is the only difference from onDecline: true here, false there.
        activity.cancelRide(series, ride, true);
    }

    @Override
    public void onDecline() {
        activity.trackCancelConfirmation();
        activity.cancelRide(series, ride, false);
    }
}
