/*
 * Handles the schedule confirm button: while the controller is not busy, it requests scheduling
 * when a proposal is shown, or confirms the scheduler's chosen schedule when the scheduler is
 * shown.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.ScheduleConfirmEvent;
import via.rider.eventbus.event.ScheduleRequestEvent;

class ScheduleConfirmClickListener extends ViewClickListener {
    final PrebookedController bookingController;

    ScheduleConfirmClickListener(PrebookedController bookingController) {
        this.bookingController = bookingController;
    }

    @Override
    public void onClick(View view) {
        // Clicks while busy, or with neither view shown, do nothing.
        if (!bookingController.isBusy()) {
            if (bookingController.getPrebookingViews().isProposalShown()) {
                bookingController.postEvent(new ScheduleRequestEvent());
            } else if (bookingController.getPrebookingViews().isSchedulerShown()) {
                final String timeslotMethod = bookingController.getPrebookingViews().getProposalPreschedulingView()
                        .getSelectedTimeslotMethod();
                // Stored on the controller before posting, so the event and the controller hold
                // the same schedule object; confirmScheduleChange then uses the scheduler
                // flipper's current child.
                bookingController.rideSchedule = bookingController.getPrebookingViews().getRideSchedule();
                bookingController.postEvent(new ScheduleConfirmEvent(bookingController.rideSchedule, timeslotMethod));
                bookingController.getPrebookingViews().confirmScheduleChange(
                        bookingController.getPrebookingViews().getSchedulerFlipperDisplayedChild()
                );
            }
        }
    }
}
