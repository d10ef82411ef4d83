package via.rider.dialog;

import android.content.Context;

import via.rider.components.ViaDialog;

/** Tells the rider the ride offer has expired. */
public class ProposalExpiredDialog extends ViaDialog {

    public ProposalExpiredDialog(Context context) {
        super(context);
    }

    /** Dismisses unless the window is already gone. */
    public void dismissDialog() {
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // the window went with its activity
        }
    }
}
