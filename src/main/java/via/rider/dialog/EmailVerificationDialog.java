package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/**
 * A ride request refused until the rider's e-mail is verified: the server's announcement with its
 * buttons (open the mail app, resend the mail) and a close button, as the e-mail welcome shows it.
 */
public class EmailVerificationDialog extends EmailAnnouncementDialog {

    public EmailVerificationDialog(Activity activity, EmailVerificationAnnouncement announcement,
                                   @Nullable DialogActionListener listener, View.OnClickListener closeListener,
                                   VoucherAnnouncementDialog.ButtonActionListener actionListener) {
        super(activity, announcement, listener, closeListener, actionListener);
    }
}
