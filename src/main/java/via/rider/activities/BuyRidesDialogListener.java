/*
 * Click handler that opens the buy-rides screen with a null argument and then clears the
 * balance-goes-to-zero-shown flag, whichever dialog button was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

/* package */ class BuyRidesDialogListener implements DialogInterface.OnClickListener {

    /* package */ final MapActivity activity;

    /* package */ BuyRidesDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startBuyRidesActivity(null);
        activity.rideCounterRepository.setBalanceGoesToZeroShown(false);
    }
}
