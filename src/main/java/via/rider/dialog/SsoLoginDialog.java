package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/** An announcement whose main button starts the single sign-on (the listener starts it). */
public class SsoLoginDialog extends ActionDialog {

    public SsoLoginDialog(Activity activity, SignupDialogType dialogType, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        super(activity, dialogType, announcement, listener);
    }
}
