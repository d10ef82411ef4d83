package via.rider.components;

import android.app.Dialog;

import via.rider.dialog.MessageDialog;

/** A dialog built by DialogUtils, shown now or later (DialogQueue) and closed safely. */
public class DialogCallback extends MessageDialog {

    public interface OnDismissListener {
        void onDismiss(DialogCallback dialog);
    }

    private final Dialog dialog;

    public DialogCallback(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void hide() {
        dialog.hide();
    }

    public void close() {
        dialog.dismiss();
    }

    /** Dismisses unless the dialog's window is already gone. */
    public void dismissSafely() {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was detached with its activity
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dialog.setOnDismissListener(d -> listener.onDismiss(this));
    }
}
