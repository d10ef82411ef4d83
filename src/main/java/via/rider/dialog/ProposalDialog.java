package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/** An announcement shown over a ride proposal (e.g. that the email must be verified first). */
public class ProposalDialog extends ActionDialog {

    /** Hears only the dialog closing. */
    public interface DismissListener extends DialogActionListener {
        @Override
        void onDismiss();
    }

    public ProposalDialog(Activity activity, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        super(activity, null, announcement, listener);
    }
}
