/*
 * Validates a typed email, then sends it to the backend with the city and geocoder while a
 * progress layout covers the form. The field starts with the last login email from the repository.
 * The send button stops taking clicks during the request. An error dialog gives the button back
 * when dismissed, while a success dialog sets the result and finishes the activity.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import via.rider.frontend.request.ForgotPasswordRequest;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils;
import via.rider.util.NetworkUtils;
import viavan.rider.R;

/**
 * Asks the backend to text a new password to the account of the typed email. On success the
 * screen closes with RESULT_OK and EXTRA_SMS_SENT, which the login screen passes on to home.
 */
public class ForgotPasswordActivity extends BaseToolbarActivity {

    private EditText emailField;
    private View sendButton;
    private View progressLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.forgot_password;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailField = findViewById(R.id.etForgotPasswordEmail);
        sendButton = findViewById(R.id.tvNext);
        progressLayout = findViewById(R.id.progress_layout);
        // The login screen saves the typed email when it pauses for this screen.
        emailField.setText(loginEmailRepository.getLastLoginEmail());
        sendButton.setOnClickListener(v -> send());
    }

    /**
     * The checks run in order and stop at the first failure: empty, then not an email, then no
     * network. Surrounding spaces are trimmed first, and a value with no domain such as "ann"
     * fails the pattern and puts the invalid email error on the field.
     */
    void send() {
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.error_invalid_email));
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // Keeps a second tap from sending another request while this one runs.
        sendButton.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        new ForgotPasswordRequest(email, getCityId(), getGeocoder(),
                response -> {
                    progressLayout.setVisibility(View.GONE);
                    DialogUtils.showMessageDialog(this, getString(R.string.forgot_password_sms_sent), (dialog, which) -> {
                        // The result is set in the dialog's click just before finish, so the
                        // caller receives it only after the rider has answered the message.
                        setResult(RESULT_OK, new Intent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", true));
                        finish();
                    });
                },
                error -> {
                    progressLayout.setVisibility(View.GONE);
                    // The button takes clicks again only when the error dialog's button is
                    // pressed.
                    showErrorDialog(error, (dialog, which) -> sendButton.setClickable(true));
                }).send();
    }
}
