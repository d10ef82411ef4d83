/*
 * Builds a ViaDialog with an optional title, a message and an OK button that has no action of its
 * own. Any callback comes only through the dismiss listener.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.components.ViaDialog;
import viavan.rider.R;

/** Shows a message with an OK button; onClosed runs however the dialog closes. */
public class ConfirmationDialog extends ViaDialog {

    public ConfirmationDialog(Activity activity, String message, Runnable onClosed) {
        this(activity, onClosed, null, message);
    }

    public ConfirmationDialog(Activity activity, Runnable onClosed, String title, String message) {
        super(activity);
        setTexts(title, message);
        setPositive(activity.getString(R.string.ok), null, null);
        // A null onClosed leaves no dismiss listener set, so closing then runs nothing.
        if (onClosed != null) {
            setOnDismissListener(d -> onClosed.run());
        }
    }
}
