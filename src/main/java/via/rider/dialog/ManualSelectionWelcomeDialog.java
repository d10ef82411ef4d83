package via.rider.dialog;

import android.app.Activity;

import via.rider.frontend.entity.location.ServicePolygon;
import viavan.rider.R;

/** Welcomes the rider at a place where the pickup point is picked from a list. */
public final class ManualSelectionWelcomeDialog {

    private ManualSelectionWelcomeDialog() {
    }

    public static ConfirmationDialog create(Activity activity, ServicePolygon pickupLocation) {
        return new ConfirmationDialog(activity, null, activity.getString(R.string.manual_selection_welcome_title),
                activity.getString(R.string.manual_selection_welcome_message, pickupLocation.getLabel()));
    }
}
