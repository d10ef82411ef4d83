/*
 * Ties the report's progress to the code screen. onStart hides the keyboard, then shows progress;
 * onFinish only hides progress, so the keyboard stays closed.
 */
package via.rider.activities;

import via.rider.listeners.ProgressListener;
import via.rider.util.KeyboardUtils;

/** Shows the code screen's progress while the verification-help dialog sends its report. */
class PhoneVerificationErrorListener implements ProgressListener {
    final EnterVerificationCodeActivity activity;

    PhoneVerificationErrorListener(EnterVerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        KeyboardUtils.hideKeyboard(activity);
        activity.setProgressVisible(true);
    }

    @Override
    public void onFinish() {
        activity.setProgressVisible(false);
    }
}
