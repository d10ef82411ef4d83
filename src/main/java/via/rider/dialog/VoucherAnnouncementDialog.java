package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/** An announcement about a voucher code; a tapped button hands its action (e.g. open promo codes or billing) to the listener. */
public class VoucherAnnouncementDialog extends ActionDialog {

    public interface ButtonActionListener {
        void onButtonAction(ButtonAction action);
    }

    private final ButtonActionListener buttonActionListener;

    public VoucherAnnouncementDialog(Activity activity, EmailVerificationAnnouncement announcement, ButtonActionListener listener) {
        super(activity, null, announcement, null);
        buttonActionListener = listener;
    }

    @Override
    protected void onButtonClick(AnnouncementButton button) {
        buttonActionListener.onButtonAction(button.getAction());
    }
}
