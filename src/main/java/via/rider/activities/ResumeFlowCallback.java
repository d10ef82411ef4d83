package via.rider.activities;

import android.text.TextUtils;

import via.rider.frontend.request.CreateAccountRequest;

/**
 * Sign-up after a verified phone without a payment step: creates the account from the rider's
 * details, keeps the new credentials and opens the map with the welcome messages. A failure shows
 * the error and clears the code.
 */
class ResumeFlowCallback implements Runnable {
    final EnterVerificationCodeActivity activity;

    ResumeFlowCallback(EnterVerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new CreateAccountRequest(activity.getRiderInfoForInit(),
                activity.getGeocoder(),
                activity.getCityId(),
                activity.getCurrentLocation(),
                response -> {
                    activity.credentialsRepository.saveCredentials(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken());
                    activity.openMapActivity(response.getMessage(),
                            TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(),
                            response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement());
                },
                error -> {
                    activity.setProgressVisible(false);
                    activity.showErrorDialog(error, (dialog, which) -> activity.resetCodeEntry());
                }).send();
    }
}
