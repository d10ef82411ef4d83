/*
 * Drives a booking countdown on a PrebookedController: each tick posts a sticky tick event and
 * stores the whole seconds left, and the finish resets the controller's countdown fields and posts
 * a finished event.
 */
package via.rider.controllers;

import android.os.CountDownTimer;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.CountdownFinishedEvent;
import via.rider.eventbus.event.CountdownTickEvent;
import via.rider.util.UiUtils;

class BookingCountdownTimer extends CountDownTimer {
    final PrebookedController bookingController;

    BookingCountdownTimer(PrebookedController bookingController, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.bookingController = bookingController;
    }

    @Override
    public void onFinish() {
        PrebookedController.logger.info("BOOK_FLOW, countdown timer finished");
        bookingController.countdownRunning = false;
        bookingController.countdownFinished = true;
        bookingController.countdownSeconds = null;

        // The finished flag stays true only briefly; the callback handed to postDelayed2 with 2000
        // ms clears it again.
        UiUtils.postDelayed2(() -> bookingController.countdownFinished = false, 2000L);

        ViaRiderApplication.getInstance().getEventBus().post(new CountdownFinishedEvent());
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ViaRiderApplication.getInstance().getEventBus().postSticky(new CountdownTickEvent(millisUntilFinished));
        // Integer division truncates, so 59,999 ms left stores 59 seconds.
        bookingController.countdownSeconds = millisUntilFinished / 1000L;
    }
}
