/*
 * Click handler that clears the balance-goes-to-zero-shown flag in the map activity's ride counter
 * repository, whichever dialog button was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

/* package */ class BalanceDialogListener implements DialogInterface.OnClickListener {

    /* package */ final MapActivity activity;

    /* package */ BalanceDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.rideCounterRepository.setBalanceGoesToZeroShown(false);
    }
}
