package via.rider.activities;

import android.os.CountDownTimer;
import android.view.View;

/**
 * The wait before a new code can be asked for: shows the seconds left each tick, then hides the
 * timer and enables resend and call again.
 */
class VerificationCountdownTimer extends CountDownTimer {
    final EnterVerificationCodeActivity activity;

    VerificationCountdownTimer(EnterVerificationCodeActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.setTimerText(millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        activity.timerText.setVisibility(View.GONE);
        activity.resendCodeLayout.setEnabled(true);
        activity.giveCallLayout.setEnabled(true);
    }
}
