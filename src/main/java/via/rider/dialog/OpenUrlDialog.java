package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/** An announcement whose main button opens a web page (the listener opens it). */
public class OpenUrlDialog extends ActionDialog {

    public OpenUrlDialog(Activity activity, SignupDialogType dialogType, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        super(activity, dialogType, announcement, listener);
    }
}
