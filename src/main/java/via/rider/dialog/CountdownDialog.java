package via.rider.dialog;

import android.app.Activity;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import viavan.rider.R;

/** Kiosk logout warning: counts down the seconds; "I'm here" confirms, the end of the count or "Log out" cancels. */
public class CountdownDialog {

    public enum CountdownDialogType { INACTIVITY, AFTER_BOOKING }

    public interface CountdownListener {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    private final CountdownDialogType type;
    private final int seconds;
    private final CountdownListener listener;
    private AlertDialog dialog;
    private CountDownTimer timer;

    public CountdownDialog(Activity activity, CountdownDialogType type, int seconds, CountdownListener listener) {
        this.activity = activity;
        this.type = type;
        this.seconds = seconds;
        this.listener = listener;
    }

    private String message(long left) {
        return activity.getString(type == CountdownDialogType.INACTIVITY
                ? R.string.countdown_inactivity_message : R.string.countdown_after_booking_message, left);
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message(seconds))
                .setCancelable(false)
                .setPositiveButton(R.string.countdown_im_here, (d, w) -> {
                    timer.cancel();
                    listener.onConfirm();
                })
                .setNegativeButton(R.string.countdown_log_out, (d, w) -> {
                    timer.cancel();
                    listener.onCancel();
                })
                .show();
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                dialog.setMessage(message((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                listener.onCancel();
            }
        }.start();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
