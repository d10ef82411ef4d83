/*
 * Answers the inactivity countdown dialog for a KioskTimeoutManager. Confirming that the user is
 * still here stops the countdown, records the activity with the owner and posts a
 * UserActivityEvent. Cancelling logs out.
 */
package via.rider.util;

import via.rider.ViaRiderApplication;
import via.rider.dialog.CountdownDialog;
import via.rider.eventbus.event.UserActivityEvent;

class InactivityCountdownListener implements CountdownDialog.CountdownListener {

    final KioskTimeoutManager owner;

    InactivityCountdownListener(KioskTimeoutManager owner_) {
        this.owner = owner_;
    }

    @Override
    public void onConfirm() {
        owner.stopInactivityCountdown();
        owner.reportUserActivity();
        // The event goes out on the application-wide bus, so subscribers beyond the owner learn of
        // the activity too.
        ViaRiderApplication
                .getInstance()
                .getEventBus()
                .post(new UserActivityEvent());
        KioskTimeoutManager.log.debug("startInactivityCountdownTimer, Confirm: Is Here");
    }

    @Override
    public void onCancel() {
        owner.logout(false);
        KioskTimeoutManager.log.debug("startInactivityCountdownTimer, LOGOUT, click NO");
    }

}
