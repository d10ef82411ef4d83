package via.rider.activities;

import android.view.View;

/**
 * Login button: the buttons stop taking clicks until the login ends, then the form is validated (which sends the login).
 */
class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.next.setClickable(false);
        activity.extraLoginButton.setClickable(false);
        activity.validator.validate();
    }
}
