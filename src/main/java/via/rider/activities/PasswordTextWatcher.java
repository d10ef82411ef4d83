package via.rider.activities;

import android.text.Editable;
import via.rider.components.TextChangeListener;

/**
 * Typing a password updates the password hint (none while touch exploration is on).
 */
class PasswordTextWatcher implements TextChangeListener {
    final SignUpActivity activity;

    PasswordTextWatcher(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updatePasswordHint();
    }
}
