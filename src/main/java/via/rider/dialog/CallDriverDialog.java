package via.rider.dialog;

import android.app.Activity;

import via.rider.components.ViaDialog;
import via.rider.frontend.entity.ride.RideSupplier;
import viavan.rider.R;

/** Offers to call the driver on the given number; Call hands the number to the listener. */
public class CallDriverDialog extends ViaDialog {

    public interface CallListener {
        void onCall(String phone);
    }

    public CallDriverDialog(Activity activity, String number, RideSupplier supplier, CallListener listener) {
        super(activity);
        setTexts(activity.getString(R.string.call_driver_dialog_title), number);
        setPositive(activity.getString(R.string.call_driver_dialog_call), null, () -> listener.onCall(number));
        setNegative(activity.getString(R.string.cancel), null, null);
    }
}
