package via.rider.activities;

import via.rider.dialog.ConfirmDialog;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;

/**
 * Answer to "edit all rides in the series?": yes sends the new time for the whole series, no for
 * this ride only.
 */
class EditSeriesConfirmListener implements ConfirmDialog.ConfirmListener {
    final SchedulePickerActivity activity;
    final PrescheduledRide ride;
    final PrescheduledRide editedRide;

    EditSeriesConfirmListener(SchedulePickerActivity activity, PrescheduledRide ride, PrescheduledRide editedRide) {
        this.activity = activity;
        this.ride = ride;
        this.editedRide = editedRide;
    }

    @Override
    public void onConfirm() {
        activity.sendEditRequest(ride, editedRide, true);
    }

    @Override
    public void onDecline() {
        activity.sendEditRequest(ride, editedRide, false);
    }
}
