/*
 * Keeps the sign-up next button in step with the input fields: after any text change it is enabled
 * only when every input field holds non-whitespace text. When it is disabled, its accessibility
 * description names the first empty field.
 */
package via.rider.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import via.rider.components.TextChangeListener;

import viavan.rider.R;

/* package */ class SignUpFieldsWatcher implements TextChangeListener {

    /* package */ final SignUpActivity activity;

    /* package */ SignUpFieldsWatcher(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes the negation of isAllFieldsEmpty, together with the first name, last name and
        // email fields.
        activity.setFieldsEnabled(!activity.isAllFieldsEmpty(),
                new EditText[]{activity.firstNameField, activity.lastNameField, activity.emailField});

        // Checks inputFields in order and stops at the first field that is blank after trimming;
        // the button is enabled only if the loop finishes.
        for (EditText inputField : activity.inputFields) {
            if (activity.getFieldText(inputField).trim().length() > 0) {
                continue;
            } else {
                activity.nextButton.setEnabled(false);
                // The description uses the field's hint when it has one. A field without a hint is
                // described with the password hint text instead.
                if (!TextUtils.isEmpty(inputField.getHint())) {
                    activity.nextButton.setContentDescription(String.format(activity.getString(R.string.talkback_signup_btn_disabled), inputField.getHint().toString()));
                } else {
                    activity.nextButton.setContentDescription(String.format(activity.getString(R.string.talkback_signup_btn_disabled),
                            activity.getString(R.string.password_hint)));
                }
                return;
            }
        }

        activity.nextButton.setEnabled(true);
        activity.nextButton.setContentDescription(R.string.talkback_signup_btn_enabled);
    }
}
