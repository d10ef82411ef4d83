/*
 * Reacts to the after-booking countdown dialog for a KioskTimeoutManager. Confirming stops that
 * countdown and then returns to user inactivity monitoring. Cancelling logs the rider out.
 */
package via.rider.util;

import via.rider.dialog.CountdownDialog;

class AfterBookingCountdownListener implements CountdownDialog.CountdownListener {

    final KioskTimeoutManager owner;

    AfterBookingCountdownListener(KioskTimeoutManager owner_) {
        this.owner = owner_;
    }

    @Override
    public void onConfirm() {
        KioskTimeoutManager.log.debug("onShowAfterBookingCountdownDialog, wait");
        owner.stopAfterBookingCountdown();
        owner.startUserInactivityMonitoring();
    }

    @Override
    public void onCancel() {
        owner.logout(false);
        KioskTimeoutManager.log.debug("onShowAfterBookingCountdownDialog, logout");
    }

}
