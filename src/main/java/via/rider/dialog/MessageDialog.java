package via.rider.dialog;

import via.rider.components.GenericDialog;

/** A dialog that shows a message to be acknowledged (see DialogUtils.showMessageDialog). */
public abstract class MessageDialog extends GenericDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }
}
