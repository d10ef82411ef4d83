/*
 * Wraps a platform AlertDialog built once in the constructor. Its message is filled with the line
 * name, the pickup description and the departure time, and it has a confirm and a cancel button.
 * Back or an outside tap also cancels, so onCancel can come from either the button or the cancel
 * listener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import via.rider.frontend.entity.ride.PublicTransportInfo;
import via.rider.util.DateFormatter;
import viavan.rider.R;

/**
 * Confirms a public transport proposal: the line, where to board it and when it leaves; the
 * rider's answer goes to the callback.
 */
public class PublicTransportDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog dialog;

    public PublicTransportDialog(Activity activity, PublicTransportInfo info, String pickupDescription, Callback callback) {
        // A missing departure time becomes an empty string in the message.
        String departure = info.getDepartureTime() != null ? DateFormatter.formatTime(info.getDepartureTime()) : "";
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.public_transport_title)
                .setMessage(activity.getString(R.string.public_transport_message, info.getLineName(), pickupDescription, departure))
                .setPositiveButton(R.string.confirm, (d, which) -> callback.onConfirm())
                .setNegativeButton(R.string.cancel, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
