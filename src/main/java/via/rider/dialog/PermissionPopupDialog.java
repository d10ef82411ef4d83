package via.rider.dialog;

import android.app.Activity;

import java.util.List;

import via.rider.components.ViaDialog;
import via.rider.frontend.entity.ride.Popup;
import via.rider.frontend.entity.ride.PopupAction;

/**
 * Explains why a permission is needed before the system asks for it: the popup's title and
 * message, and its actions as buttons (the first one as the secondary button, the second as the
 * main one). The chosen action goes to the listener.
 */
public class PermissionPopupDialog extends ViaDialog {

    public interface PopupActionListener {
        void onPopupAction(PopupAction action);
    }

    private final DialogType type;

    public PermissionPopupDialog(Activity activity, DialogType type, Popup popup, PopupActionListener listener) {
        super(activity);
        this.type = type;
        setTexts(popup.getTitle(), popup.getMessage());
        List<PopupAction> actions = popup.getActions();
        if (actions != null && !actions.isEmpty()) {
            PopupAction first = actions.get(0);
            setNegative(first.getLabel(), null, () -> listener.onPopupAction(first));
            if (actions.size() > 1) {
                PopupAction second = actions.get(1);
                setPositive(second.getLabel(), null, () -> listener.onPopupAction(second));
            }
        }
        setCancelable(false);
    }

    public DialogType getType() {
        return type;
    }
}
