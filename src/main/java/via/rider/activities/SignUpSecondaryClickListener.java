package via.rider.activities;

import android.view.View;

import via.rider.components.ThrottledClickListener;

/**
 * Throttled click handler that opens the terms of use. Rapid repeated clicks are limited by the
 * thresholds passed in.
 */
class SignUpSecondaryClickListener extends ThrottledClickListener {

    final SignUpActivity activity;
    SignUpSecondaryClickListener(SignUpActivity activity, int timeout, int rapidCallThreshold, int rapidCallCountThreshold) {
        super(timeout, rapidCallThreshold, rapidCallCountThreshold);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openTermsOfUse();
    }
}
