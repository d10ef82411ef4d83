package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.BoardingPass;
import via.rider.frontend.entity.ride.VanInfo;
import viavan.rider.R;

/**
 * The boarding pass: its title and message and the van's boarding code (a spinner until the pass
 * is in). Shown with auto-dismiss,
 * it closes by itself after AUTO_DISMISS_MILLIS; the rider can close it with its button.
 */
public class BoardingPassDialog extends Dialog {
    static final long AUTO_DISMISS_MILLIS = 10000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    private final TextView messageView;
    private final TextView codeView;
    private final View progressView;
    private boolean autoDismiss;

    public BoardingPassDialog(Activity activity) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        setContentView(R.layout.dialog_boarding_pass);
        titleView = findViewById(R.id.tvBoardingPassTitle);
        messageView = findViewById(R.id.tvBoardingPassMessage);
        codeView = findViewById(R.id.tvBoardingPassCode);
        progressView = findViewById(R.id.pbBoardingPass);
        findViewById(R.id.btnBoardingPassClose).setOnClickListener(v -> dismiss());
    }

    /** Shows the pass's texts and the van's code (none when the van has no code). */
    public void setBoardingPass(BoardingPass boardingPass, @Nullable VanInfo vanInfo) {
        titleView.setText(boardingPass.getTitle());
        messageView.setText(boardingPass.getMessage());
        Integer code = vanInfo != null ? vanInfo.getQrCode() : null;
        codeView.setText(code != null ? String.valueOf(code) : "");
        setLoading(false);
    }

    /** Until the pass is in, a spinner shows in place of the code. */
    public void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        codeView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public boolean isDisplayed() {
        return isShowing();
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Shows the pass unless the screen is closing; cancelable lets a tap outside close it. */
    public void display(boolean cancelable) {
        if (activity.isFinishing()) {
            return;
        }
        setCanceledOnTouchOutside(cancelable);
        show();
        handler.removeCallbacksAndMessages(null);
        if (autoDismiss) {
            handler.postDelayed(() -> {
                if (isShowing() && !activity.isFinishing()) {
                    dismiss();
                }
            }, AUTO_DISMISS_MILLIS);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }
}
