package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import viavan.rider.R;

/**
 * Shows a server announcement: its title, body and up to two buttons. A DISMISS button is the
 * negative one and cancels; any other action is the positive one and confirms (a second such
 * action takes the negative place). The listener hears the choice, and every close.
 */
public class ActionDialog extends Dialog {

    /** Why the announcement is shown. */
    public enum SignupDialogType {
        PASSENGERS_UPDATE_POSSIBLE, PASSENGERS_UPDATE_IMPOSSIBLE, PASSENGERS_ESTIMATE, SKIP_BILLING_PROPOSAL, SSO_LOGIN
    }

    /** The rider's answer to an announcement; each hook does nothing unless overridden. */
    public interface DialogActionListener {
        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void onPositiveAction() {
        }

        default void onNegativeAction() {
        }

        default void onRetryClick() {
        }

        default void onDismiss() {
        }

        /** The flow that showed the announcement is done with it. */
        default void onComplete() {
        }
    }

    protected final Activity activity;
    protected final SignupDialogType dialogType;
    protected final EmailVerificationAnnouncement announcement;
    protected final DialogActionListener listener;

    public ActionDialog(Activity activity, SignupDialogType dialogType, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.dialogType = dialogType;
        this.announcement = announcement;
        this.listener = listener;
    }

    public int getLayoutId() {
        return R.layout.dialog_action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ((TextView) findViewById(R.id.tvActionDialogTitle)).setText(announcement.getTitle());
        ((TextView) findViewById(R.id.tvActionDialogBody)).setText(announcement.getBody());
        TextView positive = findViewById(R.id.btnActionDialogPositive);
        TextView negative = findViewById(R.id.btnActionDialogNegative);
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        List<AnnouncementButton> buttons = announcement.getButtons();
        if (buttons != null) {
            for (AnnouncementButton button : buttons) {
                boolean dismiss = ButtonAction.DISMISS.equals(button.getAction());
                TextView view = dismiss || positive.getVisibility() == View.VISIBLE ? negative : positive;
                view.setText(button.getLabel());
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(v -> {
                    close();
                    onButtonClick(button);
                });
            }
        }
    }

    /** A button was tapped (the dialog is already closing). */
    protected void onButtonClick(AnnouncementButton button) {
        if (listener == null) {
            return;
        }
        if (ButtonAction.DISMISS.equals(button.getAction())) {
            listener.onNegativeAction();
            listener.onCancel();
        } else {
            listener.onPositiveAction();
            listener.onConfirm();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /** Dismisses unless the window is already gone. */
    public void close() {
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // the window went with its activity
        }
    }
}
