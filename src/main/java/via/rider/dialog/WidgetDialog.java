/*
 * Holds three values and rebuilds the title and message from scratch on each setter call. The
 * message is the summary of cost and passenger count. A second line with the estimate is added
 * once one has been set.
 */
package via.rider.dialog;

import android.app.Activity;

import via.rider.components.ViaDialog;
import via.rider.frontend.response.WidgetResponse;
import viavan.rider.R;

/** Sums up the ride being set up: its cost, the passenger count and, when known, the price estimate. */
public class WidgetDialog extends ViaDialog {

    private final Activity activity;
    private double rideCost;
    private int passengerCount;
    /**
     * Boxed so that null means no estimate was set yet; the estimate line appears only after
     * setPriceEstimate.
     */
    private Float priceEstimate;

    public WidgetDialog(Activity activity, WidgetResponse response) {
        super(activity);
        this.activity = activity;
        setPositive(activity.getString(R.string.ok), null, null);
    }

    public void setRideCost(double rideCost) {
        this.rideCost = rideCost;
        update();
    }

    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
        update();
    }

    public void setPriceEstimate(float priceEstimate) {
        this.priceEstimate = priceEstimate;
        update();
    }

    private void update() {
        // Until they are set, cost is 0.0 and count is 0.
        String message = activity.getString(R.string.widget_dialog_summary, rideCost, passengerCount);
        if (priceEstimate != null) {
            message += "\n" + activity.getString(R.string.widget_dialog_estimate, priceEstimate);
        }
        setTexts(activity.getString(R.string.widget_dialog_title), message);
    }
}
