package via.rider.activities;

import android.view.View;

import via.rider.components.ThrottledClickListener;

/**
 * Link span that opens the privacy policy, drawn in the colour resources (link, pressed, background)
 * passed to ThrottledClickListener.
 */
class SignUpPrimaryClickListener extends ThrottledClickListener {

    final SignUpActivity activity;
    SignUpPrimaryClickListener(SignUpActivity activity, int timeout, int rapidCallThreshold, int rapidCallCountThreshold) {
        super(timeout, rapidCallThreshold, rapidCallCountThreshold);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPrivacyPolicy();
    }
}
