/*
 * Sets up a ViaDialog in the constructor alone: a fixed title over the caller's ETA description,
 * and a single OK button. Showing it is left to the caller.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.components.ViaDialog;
import via.rider.frontend.entity.ride.RideSupplier;
import viavan.rider.R;

/** Tells the rider the pickup will be later than estimated. */
public class EtaDelayDialog extends ViaDialog {

    public EtaDelayDialog(Activity activity, String etaDescription, RideSupplier rideSupplier) {
        super(activity);
        setTexts(activity.getString(R.string.eta_delay_dialog_title), etaDescription);
        setPositive(activity.getString(R.string.ok), null, null);
    }
}
