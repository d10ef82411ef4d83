package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/** A ride request refused without a ride pass: the server's announcement; a tapped button (e.g. open the pass form) goes to the listener. */
public class SubscriptionRequiredDialog extends VoucherAnnouncementDialog {

    public SubscriptionRequiredDialog(Activity activity, EmailVerificationAnnouncement announcement, ButtonActionListener listener) {
        super(activity, announcement, listener);
    }
}
