package via.rider.dialog;

import android.app.Activity;

import via.rider.components.ViaDialog;
import viavan.rider.R;

/** Asks a yes/no question, each answer explained under its button (e.g. "all rides in the series" / "only this one"). */
public class ConfirmDialog extends ViaDialog {

    public interface ConfirmListener {
        void onConfirm();

        default void onDecline() {
        }
    }

    public ConfirmDialog(Activity activity, ConfirmListener listener, String message, String yesExplanation,
                         String noExplanation, int iconRes) {
        super(activity);
        setIcon(iconRes);
        setTexts(null, message);
        setPositive(activity.getString(R.string.yes), yesExplanation, listener::onConfirm);
        setNegative(activity.getString(R.string.no), noExplanation, listener::onDecline);
    }
}
