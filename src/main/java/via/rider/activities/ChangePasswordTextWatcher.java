package via.rider.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import via.rider.components.TextChangeListener;

/**
 * Typing in either password field lets the Next button take clicks only while both fields hold text.
 */
class ChangePasswordTextWatcher implements TextChangeListener {
    final ChangePasswordActivity activity;

    ChangePasswordTextWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean allFilled = true;
        for (EditText field : activity.passwordFields) {
            allFilled &= !TextUtils.isEmpty(field.getText());
        }
        activity.nextButton.setEnabled(allFilled);
    }
}
