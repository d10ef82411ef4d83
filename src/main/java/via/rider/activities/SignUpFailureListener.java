/*
 * Actions for the sign-up failure dialog. A retry click only logs the
 * signup_rider_info_failure_cta_click navigation event, and dismissing the dialog does nothing.
 */
package via.rider.activities;

import com.mparticle.MParticle;

import via.rider.dialog.ActionDialog;
import via.rider.util.Analytics;

/* package */ class SignUpFailureListener implements ActionDialog.DialogActionListener {

    /* package */ final SignUpActivity activity;

    /* package */ SignUpFailureListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetryClick() {
        Analytics.logEventOfType("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation);
    }

    @Override
    public void onDismiss() {
        //do nothing
    }
}
