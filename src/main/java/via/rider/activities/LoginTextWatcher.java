package via.rider.activities;

import android.text.Editable;
import via.rider.components.TextChangeListener;

/**
 * Typing in the email or password field updates the field labels and hints.
 */
class LoginTextWatcher implements TextChangeListener {
    final LoginActivity activity;

    LoginTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateLabelVisibility();
    }
}
