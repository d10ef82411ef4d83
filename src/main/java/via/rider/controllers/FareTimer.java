package via.rider.controllers;

import android.os.CountDownTimer;

/** Once the fare has not changed for the whole count, the personal meter is hidden again. */
class FareTimer extends CountDownTimer {
    final InRideController controller;

    FareTimer(InRideController controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        controller.fareTimerRunning = false;
        controller.hidePersonalMeter();
    }
}
