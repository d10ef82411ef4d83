package via.rider.activities;

import android.view.View;

import via.rider.components.ThrottledClickListener;

/**
 * Throttled click handler that opens the privacy policy. Rapid repeated clicks are limited by the
 * thresholds passed to ThrottledClickListener.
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
