package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import viavan.rider.R;

/**
 * The e-mail verification welcome: the announcement with its buttons (open the mail app, resend
 * the mail, ...) and a close button; a tapped button's action goes to the action listener, the
 * close button to the close listener.
 */
public class EmailAnnouncementDialog extends ActionDialog {

    private final View.OnClickListener closeListener;
    private final VoucherAnnouncementDialog.ButtonActionListener actionListener;

    public EmailAnnouncementDialog(Activity activity, EmailVerificationAnnouncement announcement,
                                   @Nullable DialogActionListener listener, View.OnClickListener closeListener,
                                   VoucherAnnouncementDialog.ButtonActionListener actionListener) {
        super(activity, null, announcement, listener);
        this.closeListener = closeListener;
        this.actionListener = actionListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_email_announcement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ivActionDialogClose).setOnClickListener(view -> {
            close();
            closeListener.onClick(view);
        });
    }

    @Override
    protected void onButtonClick(AnnouncementButton button) {
        super.onButtonClick(button);
        actionListener.onButtonAction(button.getAction());
    }
}
