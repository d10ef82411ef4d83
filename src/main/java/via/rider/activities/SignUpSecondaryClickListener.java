package via.rider.activities;

import android.view.View;

import via.rider.components.ThrottledClickListener;

/**
 * Link span that opens the terms of use, drawn in the colour resources (link, pressed, background)
 * passed to ThrottledClickListener.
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
