/*
 * Adds only constructors to ActionDialog, which supplies the layout, the button placement and the
 * listener calls.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/** A server announcement on the map screen. */
public class AnnouncementDialog extends ActionDialog {

    public AnnouncementDialog(Activity activity, SignupDialogType dialogType, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        super(activity, dialogType, announcement, listener);
    }

    /**
     * The shorter form passes a null dialog type.
     */
    public AnnouncementDialog(Activity activity, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        this(activity, null, announcement, listener);
    }
}
