/*
 * Keeps the count in secondsLeft and advances it with one Runnable posted on the main looper.
 * onStart schedules the first tick a second later, and each tick decrements, redraws and posts
 * itself again while time is left. onStop removes the tick, so a dialog that is stopped and
 * started again resumes from the value it had. Both buttons dismiss first and then call the
 * listener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import viavan.rider.R;

/**
 * Warns a kiosk rider that the session ends: shows the seconds left, counting down once a second
 * to zero, with a button to stay and one to leave. The owner runs the logout timer itself.
 */
public class CountdownDialog extends Dialog {

    public enum CountdownDialogType {
        INACTIVITY(R.string.countdown_dialog_inactivity_title, R.string.countdown_dialog_inactivity_stay),
        AFTER_BOOKING(R.string.countdown_dialog_after_booking_title, R.string.countdown_dialog_after_booking_wait);

        final int title;
        final int confirm;

        CountdownDialogType(int title, int confirm) {
            this.title = title;
            this.confirm = confirm;
        }
    }

    public interface CountdownListener {
        void onConfirm();

        void onCancel();
    }

    private final CountdownDialogType type;
    private final CountdownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stored as a single instance so that removeCallbacks in onStop finds the same object that
     * postDelayed queued.
     */
    private final Runnable tick = this::tick;
    private int secondsLeft;
    private TextView countView;

    public CountdownDialog(Activity activity, CountdownDialogType type, int seconds, CountdownListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.type = type;
        this.secondsLeft = seconds;
        this.listener = listener;
        // Not cancelable, so back cannot close it; only the two buttons end it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_countdown);
        ((TextView) findViewById(R.id.tvCountdownTitle)).setText(type.title);
        countView = findViewById(R.id.tvCountdownSeconds);
        TextView confirm = findViewById(R.id.btnCountdownConfirm);
        confirm.setText(type.confirm);
        confirm.setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.btnCountdownCancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
        // showSeconds needs countView, so this is the earliest point at which it can run.
        showSeconds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(tick);
        super.onStop();
    }

    /** Seconds still shown. */
    public int getSecondsLeft() {
        return secondsLeft;
    }

    private void tick() {
        // Starting at 2, the first tick shows 1 and posts again, and the second shows 0 and stops.
        // A start of 0 is never changed.
        if (secondsLeft > 0) {
            secondsLeft--;
            showSeconds();
        }
        if (secondsLeft > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    private void showSeconds() {
        // The count picks the plural form and is also the number written into it.
        countView.setText(getContext().getResources().getQuantityString(R.plurals.countdown_dialog_seconds, secondsLeft, secondsLeft));
    }
}
