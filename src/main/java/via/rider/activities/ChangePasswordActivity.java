/*
 * Screen where a signed-in rider enters the current and a new password and submits them.
 * submitChange disables the next button and hides the keyboard. When online with stored
 * credentials, it sends the change request, and the new identity in the response replaces the
 * saved credentials. The button is re-enabled after the offline dialog, after each request
 * outcome's dialog is dismissed, and not when missing credentials log the rider out and restart
 * home. When opened from forgot password, finishing opens the login page, while a successful
 * change clears that flag and starts HomeActivity in a fresh task instead.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.analytics.event.signup.LogoutSuccessEvent;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.util.Logger;
import via.rider.util.KeyboardUtils;
import via.rider.util.Optional;
import via.rider.util.SessionUtils;
import via.rider.util.login.LoginHelper;
import via.rider.util.NetworkUtils;
import via.rider.util.DialogUtils;

import viavan.rider.R;

public class ChangePasswordActivity extends BaseToolbarActivity
        implements View.OnFocusChangeListener {
    private static final Logger LOG = Logger.getLogger(ChangePasswordActivity.class);

    @Override
    public int getLayoutRes() {
        return R.layout.change_password;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    private View progressLayout;
    private CustomEditText currentPasswordField, newPasswordField;
    private CustomTextView currentPasswordLabel, newPasswordLabel;
    CustomTextView nextButton;
    /**
     * Holds both password fields in order, current then new; it is built in onCreate and cannot be
     * modified.
     */
    List<EditText> passwordFields;
    private ResizableImageView bottomImage;

    /**
     * Read from the intent on every call, defaulting to false, because the success path clears the
     * extra before calling finish().
     */
    private boolean isFromForgotPassword() {
        return getIntent().getBooleanExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
    }

    /**
     * Each field gets its own watcher instance; passwordFields must already be set or this loop
     * fails.
     */
    private void addFieldWatchers() {
        for (EditText editText : passwordFields)
            editText.addTextChangedListener(new ChangePasswordTextWatcher(this));
    }

    /**
     * A label is shown while its field has text or focus. The hint is emptied while the field is
     * focused, so the label takes its place, e.g. an empty focused current-password field shows
     * the label and no hint.
     */
    private void updateHints() {
        currentPasswordLabel.setVisibility(
                currentPasswordField.getText().length() > 0 ||
                        currentPasswordField.hasFocus() ?
                        View.VISIBLE : View.INVISIBLE);
        newPasswordLabel.setVisibility(
                newPasswordField.getText().length() > 0 ||
                        newPasswordField.hasFocus() ?
                        View.VISIBLE : View.INVISIBLE);
        currentPasswordField.setHint(
                currentPasswordField.hasFocus() ? "" :
                        getString(R.string.current_password));
        newPasswordField.setHint(
                newPasswordField.hasFocus() ? "" :
                        getString(R.string.new_password));
    }

    public void submitChange() {
        // Disabled at once so repeated taps cannot send a second request; each later path turns it
        // back on, apart from the missing-credentials logout.
        nextButton.setClickable(false);
        KeyboardUtils.hideKeyboard(ChangePasswordActivity.this,
                currentPasswordField);

        if (NetworkUtils.isNetworkConnected(ChangePasswordActivity.this)) {
            progressLayout.setVisibility(View.VISIBLE);
            // Credentials are optional here; if none are stored the rider is logged out instead of
            // sending the request.
            Optional<Credentials> credentials = credentialsRepository.getCredentials();
            if (credentials.isPresent()) {
                LOG.info("ChangePassword: request change password");

                new ChangePasswordRequest(credentials.get(), getGeocoder(),
                        currentPasswordField.getText().toString(),
                        newPasswordField.getText().toString(), getCityId(),
                        response -> {
                            LOG.info("ChangePassword: password changed");

                            progressLayout.setVisibility(View.GONE);
                            // The response carries a new identity whose id and auth token replace
                            // the stored credentials, so later requests use the new session.
                            Credentials sessionCreds = response.getNewIdentity();
                            credentialsRepository.saveCredentials(sessionCreds.getId(), sessionCreds.getAuthToken());
                            DialogUtils.showMessageDialog(ChangePasswordActivity.this,
                                    response.getMessage(), (dialog, which) ->
                            {
                                nextButton.setClickable(true);
                                if (isFromForgotPassword()) {
                                    // Clearing the extra first makes the finish() below skip
                                    // opening the login page, because the rider is sent home
                                    // instead.
                                    getIntent().putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
                                    Intent mapActivity = new Intent(ChangePasswordActivity.this,
                                            HomeActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops the existing back stack so
                                    // HomeActivity becomes the only screen.
                                    mapActivity.setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startSlideActivity(mapActivity);
                                }
                                finish();
                            });
                        }, e -> {

                    LOG.info("ChangePassword: password not changed");

                    progressLayout.setVisibility(View.GONE);
                    try {
                        throw e;
                    } catch (AuthError ee) {
                        DialogUtils.showMessageDialog(ChangePasswordActivity.this, ee.getMessage(),
                                (dialog, which) -> nextButton.setClickable(true));
                    } catch (ContactDataInvalid ee) {
                        // Invalid contact data clears both fields and puts focus back on the
                        // current password so the rider re-enters them.
                        DialogUtils.showMessageDialog(ChangePasswordActivity.this, ee.getMessage(),
                                (dialog, which) -> {
                                    currentPasswordField.setText("");
                                    newPasswordField.setText("");
                                    currentPasswordField.requestFocus();
                                    nextButton.setClickable(true);
                                });
                    } catch (APIError ee) {
                        showErrorDialog(e, (dialog, which) -> nextButton.setClickable(true));
                    }

                }).send();
            } else {
                // Without stored credentials the change cannot be sent, so a logout event is
                // tracked with the password change path and the app restarts home.
                EventTracker.track(new LogoutSuccessEvent("/account/rider/password/change"));
                SessionUtils.restartHome(this);
            }
        } else {
            nextButton.setClickable(true);
            DialogUtils.showNoConnectionDialog(ChangePasswordActivity.this, null);
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, including the back button, so leaving the forgot-password flow
        // returns to the login page unless the extra was cleared.
        if (isFromForgotPassword())
            LoginHelper.openLoginPage(this, progressLayout, LoginScreenImpressionEvent.LoginScreen.ForgotPassword);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPasswordField = findViewById(R.id.etCurrentPassword);
        currentPasswordField.setOnFocusChangeListener(this);
        currentPasswordLabel = findViewById(R.id.tvLabelCurrentPassword);
        newPasswordField = findViewById(R.id.etNewPassword);
        newPasswordField.setOnFocusChangeListener(this);
        newPasswordLabel = findViewById(R.id.tvLabelNewPassword);
        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(view -> submitChange());

        progressLayout = findViewById(R.id.progress_layout);

        bottomImage = findViewById(R.id.ivBottom);
        bottomImage.setVisibility(FeatureFlags.BottomImageFlag.isEnabled() ? View.VISIBLE : View.GONE);

        // Must come before addFieldWatchers, which iterates this list.
        passwordFields = Collections.unmodifiableList(
                Arrays.asList(currentPasswordField, newPasswordField));

        addFieldWatchers();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateHints();
    }
}
