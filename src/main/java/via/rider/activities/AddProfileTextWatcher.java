/*
 * Enables the add-profile next button only while the email field holds non-whitespace text, and
 * checks this again after every text change it is attached to.
 */
package via.rider.activities;

import android.text.Editable;

import via.rider.components.TextChangeListener;

/* package */ class AddProfileTextWatcher implements TextChangeListener {

    /* package */ final AddProfileActivity activity;

    /* package */ AddProfileTextWatcher(AddProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the email field rather than the edited text s, so the result is the same whichever
        // field fired; "  " trims to length 0 and disables.
        boolean isNotEmpty = activity.emailEditText.getText().toString().trim().length() > 0;

        // Does nothing while the activity has no next button.
        if (activity.nextButton != null) {
            if (isNotEmpty) {
                activity.nextButton.setEnabled(true);
            } else {
                activity.nextButton.setEnabled(false);
            }
        }
    }
}
