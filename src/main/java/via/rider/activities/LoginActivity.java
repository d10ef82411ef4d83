/*
 * Logs a rider in with an email and password, with an optional web-login integration beside the
 * form. onCreate clears stored credentials and ride data, prefills the email from the launching
 * intent or the last saved email, and wires the fields, links and buttons. Submitting runs the
 * Saripaar validator; when it passes and a network is available, the form is swapped for a
 * progress view and a LoginTask is run on a background executor. requestLogin sends the request;
 * success saves credentials and opens the home screen as a new task, while each failure path
 * brings the form back and re-enables the buttons. The forgot-password SMS flag is kept in this
 * activity's own intent, which carries it from that screen's result to the home intent.
 */
package via.rider.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.leanplum.Leanplum;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mparticle.MParticle;

import viavan.rider.R;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.TextChangeListener;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.LoginRequest;
import via.rider.model.LoginType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.UserHelpInfo;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.BottomInset;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.KeyboardUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.Logger;
import via.rider.util.Analytics;
import via.rider.util.NetworkUtils;
import via.rider.util.login.LoginHelper;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseActivity implements Validator.ValidationListener, View.OnFocusChangeListener {
    private static final Logger logger = Logger.getLogger(LoginActivity.class);

    // UI references.
    @Email(messageResId = R.string.error_invalid_email, order = 2)
    @Required(messageResId = R.string.error_field_required, order = 1)
    CustomEditText emailField;

    /**
     * Validator(this) reads these annotations; the order values rank the rules, so an empty email
     * reports "required" before its format is checked, and the password rule comes last.
     */
    @Password(messageResId = R.string.error_field_required, order = 3)
    CustomEditText passwordField;

    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    private View forgotPasswordLink;
    private View dontHaveAccountLink;

    private View bottomImage;
    private EmailVerificationRepository emailVerificationRepository;
    private UserHelpInfoRepository userHelpInfoRepository;

    private View loginForm;
    private View loginStatus;
    private TextView loginStatusMessage;

    CustomTextView next;
    CustomButton extraLoginButton;
    Validator validator;

    /**
     * Created when the field is initialised and holds this activity; onCreate attaches the same
     * instance to both fields, so one watcher serves email and password.
     */
    private TextChangeListener textChangeListener = new LoginTextWatcher(this);

    private CustomTextView header;
    /**
     * Measured once in onCreate and used as the expanded height whenever the header animates.
     */
    private int headerHeight;
    /**
     * Replaced on every keyboard change; the reference is kept so onDestroy can end one that is
     * still running.
     */
    private ValueAnimator headerAnimator;
    private LinearLayout webLoginContainer;
    private LinearLayout webLoginButton;
    /**
     * Read from the intent, kept across recreation through the saved state, and sent with each
     * impression event; it stays null when no extra was passed.
     */
    private LoginScreenImpressionEvent.LoginScreen loginEntryPoint;

    private View.OnClickListener clickListener = new LoginClickListener(this);

    /**
     * The key written here must match the key read in onCreate and in the save and restore
     * methods.
     */
    public static Intent newIntent(Context context, LoginScreenImpressionEvent.LoginScreen loginEntryPoint) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_entry_point", loginEntryPoint);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.login;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getBackDescriptionResId() {
        return R.string.talkback_back_to_login_signup;
    }

    @Override
    protected int getNavigationIconResId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Called after a validation failure and after each error or no-connection dialog, so the rider
     * can try again without leaving the screen.
     */
    final void enableLoginButtons() {
        next.setClickable(true);
        extraLoginButton.setClickable(true);
    }

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(getFieldText(emailField));
    }

    /**
     * Reads from this activity's own intent, where onActivityResult stores the forgot-password
     * result; it defaults to false when that screen never returned OK.
     */
    private boolean wasSmsSent() {
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }

    private void goToSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        intent.putExtra("is_idm_login_extra", false);
        startScreen(intent);
    }

    private void openForgotPassword() {
        Analytics.logEventOfType("signup_forgot_password_click", MParticle.EventType.Other);
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // Request code 1 must match the check in onActivityResult, or the SMS flag is never
        // copied.
        startScreenForResult(intent, 1);
    }

    /**
     * A label shows while its field has text or focus, and the hint is blanked while focused so
     * the two never show together. For example, a focused, empty email field gives a visible label
     * and an empty hint, while an unfocused, empty one gives a hidden label and the prompt hint.
     */
    void updateLabelVisibility() {
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility(passwordField.getText().length() > 0 || passwordField.hasFocus() ? View.VISIBLE : View.INVISIBLE);

        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" : getString(R.string.prompt_password));
    }

    @Override
    protected boolean isAllFieldsEmpty() {
        // The base check is narrowed by also requiring the email text to be empty.
        return super.isAllFieldsEmpty() && isEmailEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 copies the SMS flag, so a cancelled forgot-password
        // screen leaves the earlier value in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getIntent().putExtra(
                    "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                    data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("login_entry_point")) {
                // The serializable extra is cast to the entry-point enum; without the key the
                // field stays null.
                loginEntryPoint = (LoginScreenImpressionEvent.LoginScreen)getIntent().getSerializableExtra("login_entry_point");
            }
        }
        userHelpInfoRepository = new UserHelpInfoRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);

        // Drop stored credentials and session data
        credentialsRepository.drop();
        rideRepository.drop();
        // Each visit to this screen starts with the email-resent flag cleared.
        emailVerificationRepository.setEmailResent(false);

        bottomImage = findViewById(R.id.ivLoginBottomImage);
        emailLabel = findViewById(R.id.tvLabelEmail);
        passwordLabel = findViewById(R.id.tvLabelPassword);

        // Set up the login form.
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);

        emailField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        // The View autofill constants exist only from API 26, so on older devices the email field
        // keeps its default autofill behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            emailField.setAutoFillType(View.AUTOFILL_TYPE_NONE);
        }

        // With the flag on, the bottom image hides while the keyboard is open and returns when it
        // closes; with the flag off it is never shown.
        if (FeatureFlags.keyboardFlags.isEnabled()) {
            KeyboardVisibilityUtils.addKeyboardListener(this,
                    (isOpen, heightDiff) -> bottomImage.setVisibility(isOpen ? View.GONE : View.VISIBLE));
        } else {
            bottomImage.setVisibility(View.GONE);
        }

        // The explicit email extra wins; the last saved login email is used only when the extra is
        // missing or empty.
        emailField.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));
        if (emailField.getText().toString().isEmpty()) {
            emailField.setText(loginEmailRepository.getLastLoginEmail());
        }

        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // When an email is already filled in, focus goes straight to the password.
        if (!emailField.getText().toString().isEmpty()) {
            passwordField.requestFocus();
        }

        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            // Either the custom login action or 0 (IME_NULL, sent for example by Enter on a
            // hardware keyboard) triggers validation; returning true consumes the event.
            if (actionId == R.id.login || actionId == 0) {
                validator.validate();
                return true;
            }
            return false;
        });

        // Content descriptions for accessibility on older platforms
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            emailField.setContentDescription(getResources().getString(R.string.talkback_login_email));
            passwordField.setContentDescription(getResources().getString(R.string.talkback_login_password));
        }

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = findViewById(R.id.login_status_message);
        // The validator is created only after both annotated fields have been assigned from the
        // layout.
        validator = new Validator(this);
        validator.setValidationListener(this);
        extraLoginButton = findViewById(R.id.btnExtraLogin);
        extraLoginButton.setOnClickListener(clickListener);
        next = findViewById(R.id.tvNext);
        next.setOnClickListener(clickListener);
        next.setClickable(true);
        forgotPasswordLink = findViewById(R.id.forgot_password_link);
        forgotPasswordLink.setOnClickListener(v -> openForgotPassword());

        dontHaveAccountLink = findViewById(R.id.dont_have_account_link);
        dontHaveAccountLink.setOnClickListener(v -> {
            // The network is checked before sign-up opens, so offline riders get the no-connection
            // dialog instead.
            if (!NetworkUtils.isNetworkConnected(this)) {
                DialogUtils.showNoConnectionDialog(this, null);
            } else {
                goToSignUp();
            }
        });

        emailField.addTextChangedListener(textChangeListener);
        passwordField.addTextChangedListener(textChangeListener);

        header = findViewById(R.id.tvLoginHeader);
        // A measure spec of 0 is UNSPECIFIED with size 0, which yields the header's natural height
        // before the first layout pass.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        webLoginContainer = findViewById(R.id.llWebLoginContainer);

        LoginHelper.IntegrationSelector selectedIntegration = LoginHelper.createState();
        Integration integration = selectedIntegration.getIntegration();
        String selectedIntegrationName = selectedIntegration.getIntegrationName();

        // With an integration, the extra button and web-login container are shown, and a second
        // keyboard listener collapses the header while the keyboard is open; otherwise both are
        // hidden and the header never animates.
        if (integration != null) {
            extraLoginButton.setVisibility(View.VISIBLE);
            webLoginContainer.setVisibility(View.VISIBLE);
            webLoginButton = findViewById(R.id.llWebLoginBtn);
            webLoginButton.setOnClickListener(v -> LoginHelper.loginWithIntegration(this, integration, selectedIntegrationName));

            KeyboardVisibilityUtils.addKeyboardListener(this,
                    (isOpen, heightDiff) -> animateHeader(headerHeight, isOpen));
        } else {
            webLoginContainer.setVisibility(View.GONE);
            extraLoginButton.setVisibility(View.GONE);
        }

        if (isAllFieldsEmpty()) {      // All fields empty: disable the email field and show the form
            setFieldsEnabled(false, new EditText[]{emailField});
            showView(loginForm);
        } else {
            // Otherwise the email field stays editable and focus is requested on the email field
            // when it is empty, or on the password when it is not.
            setFieldsEnabled(true, new EditText[]{emailField});
            requestFocusDelayed(isEmailEmpty() ? emailField : passwordField, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // end() jumps the animator to its final value and stops it, so no further update frames
        // resize the header after destroy.
        if (headerAnimator != null && headerAnimator.isRunning()) {
            headerAnimator.end();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a gain of focus can trigger the keyboard, but labels and hints are refreshed on
        // both gain and loss.
        if (hasFocus) {
            handleFieldFocus(v);
        }

        updateLabelVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on each pause lets the next onCreate prefill the email through getLastLoginEmail.
        if (loginEmailRepository != null && emailField != null) {
            loginEmailRepository.save(emailField.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This callback runs only when a saved bundle exists, so the bundle can be read directly.
        loginEntryPoint = (LoginScreenImpressionEvent.LoginScreen)savedInstanceState.getSerializable("login_entry_point");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The entry point is written before the base class saves, so it travels in the same
        // bundle.
        outState.putSerializable("login_entry_point", loginEntryPoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from sign-up or forgot password logs a new
        // impression.
        EventTracker.track(new LoginScreenImpressionEvent(loginEntryPoint));
    }

    /**
     * Called when a rule fails validation.
     *
     * @param view      the offending {@link View}.
     * @param failedRule the failed {@link Rule} validation.
     */
    @Override
    public void onValidationFailed(View view, Rule<?> failedRule) {
        // Buttons are re-enabled first; an EditText gets focus and an inline error, and any other
        // view gets a short toast.
        enableLoginButtons();
        // Display error messages
        String message = failedRule.getFailureMessage();

        if (view instanceof EditText) {
            view.requestFocus();
            ((EditText) view).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when all form fields have been validated with no errors.
     */
    @Override
    public void onValidationSucceeded() {
        // Offline, nothing is sent; the buttons come back when the dialog button is pressed.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> enableLoginButtons());
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        loginStatusMessage.setText(R.string.login_progress_logging_in);
        // The progress view is shown before the background task starts, so the form cannot be
        // submitted again meanwhile.
        showProgress(true);
        BackgroundExecutor.getInstance().execute(new LoginTask(this));
    }

    private void handleFieldFocus(@NonNull View view) {
        // The keyboard is forced open only for an empty email field that is set not to show the
        // soft input on focus by itself.
        if (view.getId() == R.id.etEmail && isEmailEmpty() && view instanceof EditText) {
            final EditText editText = (EditText) view;
            if (!editText.getShowSoftInputOnFocus()) {
                showKeyboard();
            }
        }
    }

    /**
     * Toggles between the progress UI and the login form.
     */
    private void showProgress(boolean status) {
        loginForm.setVisibility(status ? View.GONE : View.VISIBLE);
        loginStatus.setVisibility(status ? View.VISIBLE : View.GONE);

        // The container is toggled only when the extra button is visible, which happens only in
        // the integration case; otherwise it stays gone.
        if (extraLoginButton.getVisibility() == View.VISIBLE) {
            webLoginContainer.setVisibility(status ? View.GONE : View.VISIBLE);
        }
    }

    private void animateHeader(int headerHeight, boolean isKeyboardVisible) {
        // Example: with a header height of 120, an open keyboard animates 120 to 0 over 100 ms and
        // a closed one 0 to 120; each frame writes the layout height and requests a new layout.
        int fromHeight = isKeyboardVisible ? headerHeight : 0;
        int toHeight = isKeyboardVisible ? 0 : headerHeight;
        headerAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        headerAnimator.setInterpolator(new LinearInterpolator());
        headerAnimator.addUpdateListener(animation -> {
            header.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            header.requestLayout();
        });
        headerAnimator.setDuration(100);
        headerAnimator.start();
    }

    /**
     * Both fields are read when this is called; the request combines them with the city id, client
     * details and the given coordinate pair, and reports back through the success and error
     * callbacks.
     */
    void requestLogin(CoordinatePair pair) {
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        Analytics.logEvent("manual_login_attempt_click");

        LoginRequest loginRequest = new LoginRequest(email, password,
                getCityId(), getClientDetails(), pair,
                response -> {
                    // Success order matters: a help-info record is created once per user id with
                    // seen set to false, and credentials and the login email are saved before the
                    // home screen opens.
                    BottomInset.trackLogin(LoginType.MANUAL, email, response.getWhoAmI().getId().toString());
                    if (FeatureFlags.analyticsFlags.isAppsFlyerEnabled()) {
                        // Concatenating with an empty string turns the numeric id into the string
                        // the AppsFlyer call takes.
                        AppsFlyerLib.getInstance().setCustomerUserId("" + response.getWhoAmI().getId());
                    }
                    UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(response.getWhoAmI().getId());
                    if (userHelpInfo == null) {
                        userHelpInfo = new UserHelpInfo(response.getWhoAmI().getId());
                        userHelpInfo.setSeen(false);
                        userHelpInfoRepository.add(userHelpInfo);
                    }

                    credentialsRepository.saveCredentials(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken());
                    loginEmailRepository.setIsIdmLogin(false);
                    loginEmailRepository.save(email);
                    openHomeActivity(response.getMessage());
                    if (FeatureFlags.analyticsFlags.isLeanplumEnabled()) {
                        Leanplum.setUserId(String.valueOf(response.getWhoAmI().getId()));
                        logger.debug("requestLogin() Leanplum.setUserId(" + response.getWhoAmI().getId() + ")");
                        Leanplum.forceContentUpdate();
                    }
                },
                error -> {
                    showProgress(false);
                    try {
                        // Rethrowing the error lets the catch clauses sort it by type; the first
                        // matching clause wins, so an AuthError gets its own dialog.
                        throw error;
                    } catch (AuthError authError) {
                        // After an auth error the dialog's button re-enables the buttons, clears
                        // the password, focuses it and reopens the keyboard.
                        String message = error.getMessage();
                        DialogUtils.showMessageDialog(this,
                                message, (dialog, which) -> {
                                    enableLoginButtons();
                                    passwordField.getText().clear();
                                    passwordField.requestFocus();
                                    KeyboardUtils.showKeyboard(this);
                                });
                    } catch (APIError apiError) {
                        logger.error("LoginActivity.requestLogin.onErrorResponse " +
                                "APIError: " + apiError.getClass().toString() + " + e.getMessage(): " + apiError.getMessage());

                        // When the announcement handler does not handle the error, a generic API
                        // error dialog is shown, and its button re-enables the buttons.
                        if (!ErrorAnnouncementHandler.handleApiError(this, apiError, new LoginDialogListener(this))) {
                            showApiErrorDialog(apiError, (dialog, which) -> enableLoginButtons());
                        }
                    } catch (Exception e) {
                        // Any other failure only re-enables the buttons; the progress view was
                        // already hidden above.
                        enableLoginButtons();
                    }
                });

        loginRequest.send();
    }

    private void openHomeActivity(String message) {
        final Intent homeIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so Back from home
        // cannot return to the login form.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (message != null) {
            homeIntent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", message);
        }
        // A proposal deeplink that came with this screen's intent is passed on to the home screen.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            homeIntent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        // Forwards the SMS flag from the forgot-password result, or false if it was never set.
        homeIntent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", wasSmsSent());
        homeIntent.putExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(homeIntent);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Work that follows the connection runs on the background executor, off the main thread.
        BackgroundExecutor.getInstance().execute(new ApiConnectionListener(this));
    }

    @Override
    public void onApiConnectionFailed(ConnectionResult result) {
        super.onApiConnectionFailed(result);

        logger.error("onConnectionFailed()");
        // A resolvable failure starts the resolution flow for a result; otherwise only the error
        // code is logged.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
    }

    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        super.onCredentialRetrieved(credential);
        // A credential with an id fills the email and moves focus to an empty password; one
        // without an id focuses an empty email field; no credential at all re-enables the email
        // field and focuses it.
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getId())) {
                emailField.setText(credential.getId());
                if (TextUtils.isEmpty(getFieldText(passwordField))) {
                    requestFocusDelayed(passwordField, 300);
                }
            } else if (TextUtils.isEmpty(getFieldText(emailField))) {
                requestFocusDelayed(emailField, 300);
            }
        } else {
            setFieldsEnabled(true, new EditText[]{emailField});
            requestFocusDelayed(emailField, 300);
        }
    }
}
