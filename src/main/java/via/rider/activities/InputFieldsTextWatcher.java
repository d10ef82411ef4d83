package via.rider.activities;

import android.text.Editable;
import via.rider.components.TextChangeListener;

/**
 * Typing in a sign-up field updates the field labels and hints.
 */
class InputFieldsTextWatcher implements TextChangeListener {
    final SignUpActivity activity;

    InputFieldsTextWatcher(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateLabelsAndHints();
    }
}
