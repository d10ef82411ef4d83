/*
 * Clears the sign-up screen's suspicious-email override whenever the text changes. The before and
 * after callbacks only defer to the interface defaults.
 */
package via.rider.activities;

import android.text.Editable;

import via.rider.components.TextChangeListener;

class SignUpTextWatcher implements TextChangeListener {

    final SignUpActivity activity;
    SignUpTextWatcher(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for any edit, deletions included, so the flag is false after every change until
        // something sets it again.
        activity.overrideSuspiciousEmail = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        TextChangeListener.super.afterTextChanged(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextChangeListener.super.beforeTextChanged(s,start,count,after);
    }
}
