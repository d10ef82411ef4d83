/*
 * Re-evaluates the edit-account form after every edit. It compares the inputs with the saved
 * account data to decide whether the save button is enabled, then asks the activity to refresh its
 * field states. The activity's edit mode scopes the comparison, so only fields that belong to the
 * current mode (name, phone or email) count as a change. The first two text callbacks are left to
 * the shared helper.
 */
package via.rider.activities;

import android.text.Editable;

import via.rider.components.TextWatcherHelper;
import via.rider.components.TextChangeListener;
import via.rider.util.AccountUtils;

class EditAccountTextWatcher implements TextChangeListener {
    final EditAccountInfoActivity activity;

    EditAccountTextWatcher(EditAccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherHelper.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherHelper.onTextChanged(this, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no loaded account data there is nothing to compare against, so the save button
        // keeps its current state. Field states are still refreshed below in either case.
        if (activity.accountInfo != null) {
            // Enabled when the field being edited differs from the saved value and all required fields are filled
            boolean isEnable = (
                    !activity.accountInfo.getName().getFirstName().equals(activity.firstNameInput.getText().toString())
                            && activity.editMode == EditAccountInfoActivity.EditMode.NAME
                            || !activity.accountInfo.getName().getLastName().equals(activity.lastNameInput.getText().toString())
                            && activity.editMode == EditAccountInfoActivity.EditMode.NAME
                            || !activity.accountInfo.getContact().getPhone().equals(activity.phoneInput.getText().toString())
                            && activity.editMode == EditAccountInfoActivity.EditMode.PHONE
                            || !activity.accountInfo.getContact().getPhoneDetails().getCountryPhoneCode().equals(activity.countryCodeInput.getText().toString())
                            && activity.editMode == EditAccountInfoActivity.EditMode.PHONE
                            || !AccountUtils.isEmailOptional()
                            && !activity.accountInfo.getContact().getEmail().equals(activity.emailInput.getText().toString())
                            && activity.editMode == EditAccountInfoActivity.EditMode.EMAIL)
                    && activity.firstNameInput.getText().toString().trim().length() > 0
                    && activity.lastNameInput.getText().toString().trim().length() > 0
                    && activity.phoneInput.getText().toString().trim().length() > 0
                    && (AccountUtils.isEmailOptional() || !AccountUtils.isEmailOptional() && activity.emailInput.getText().toString().trim().length() > 0);

            // Java's && binds tighter than ||, so each change test is paired with its own mode.
            // Example: in NAME mode, editing only the phone leaves the change group false, and the
            // button stays disabled even with every field filled. Whitespace-only input fails the
            // required checks because of trim. When email is optional, an email change never
            // counts and an empty email is accepted.
            activity.saveButton.setEnabled(isEnable);
        }

        activity.updateFieldsState();
    }
}
