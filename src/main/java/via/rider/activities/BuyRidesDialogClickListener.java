/*
 * Starts the buy-rides flow on the map activity whenever a dialog button is pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class BuyRidesDialogClickListener implements DialogInterface.OnClickListener {

    final MapActivity activity;

    BuyRidesDialogClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button does the same thing.
        activity.startBuyRidesActivity(null);
    }
}
