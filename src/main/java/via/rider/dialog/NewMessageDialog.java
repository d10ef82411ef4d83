package via.rider.dialog;

import android.app.Dialog;

import via.rider.components.DialogCallback;

/** A message dialog about news on the rider's pass. */
public class NewMessageDialog extends DialogCallback {

    public NewMessageDialog(Dialog dialog) {
        super(dialog);
    }

    public void dismissDialog() {
        dismissSafely();
    }
}
