/*
 * Ties a progress listener to the sign-up screen: on start it hides the keyboard and shows the
 * screen's progress, and on finish it hides the progress again.
 */
package via.rider.activities;

import via.rider.listeners.ProgressListener;
import via.rider.util.KeyboardUtils;

class SignUpProgressListener implements ProgressListener {
    final SignUpActivity signUpActivity;

    SignUpProgressListener(SignUpActivity signUpActivity) {
        this.signUpActivity = signUpActivity;
    }

    @Override
    public void onFinish() {
        this.signUpActivity.showProgress(false);
    }

    @Override
    public void onStart() {
        KeyboardUtils.hideKeyboard(this.signUpActivity);
        this.signUpActivity.showProgress(true);
    }
}
