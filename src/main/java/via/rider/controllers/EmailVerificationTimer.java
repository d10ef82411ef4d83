package via.rider.controllers;

import android.os.CountDownTimer;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.account.EmailVerificationStatus;
import via.rider.frontend.response.GetAccountResponse;

/**
 * This ({@link CountDownTimer} checks the email verification state on every tick.
 */
class EmailVerificationTimer extends CountDownTimer {

    final PickupDropoffPresenter rideController;

    /**
     * Creates a new instance of {@link EmailVerificationTimer}
     * @param controller is a reference to {@link PickupDropoffPresenter}
     * @param millisInFuture the countdown length in milliseconds
     * @param countDownInterval the interval between ticks in milliseconds
     */
    EmailVerificationTimer(PickupDropoffPresenter controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.rideController = controller;
    }

    @Override
    public void onFinish() {
        PickupDropoffPresenter.LOG.debug("BOOK_FLOW, countdown timer finished");
        rideController.getView().setRefreshEmailVerificationButtonEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick reads the cached account response. Once verified, the timer stops and the view
        // state is cleared. A missing response or state just waits for the next tick.
        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();
        if (accountResponse != null && accountResponse.getRiderAccount().getEmailVerificationState() != null && EmailVerificationStatus.VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())) {
            rideController.cancelRefreshEmailTimer();
            rideController.clearViewState();
        }
    }
}
