/*
 * Runs the rider sign-up form. It collects name, phone, email and password, checks the account
 * with the server, and then sends the rider down one path: web verification, SMS code entry,
 * adding a payment method, or direct account creation followed by the map screen. Pressing Next
 * disables the button, and submitSignUp copies the field values into fields that every later
 * request reads. checkAvailability sends the account check, and onRiderInfoSuccess and
 * proceedWithSignUp choose the next screen. Each screen started for a result comes back through
 * onActivityResult, which turns Next back on, as does every failure path. Feature flags and intent
 * extras change which fields are shown, disabled or prefilled.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.legal.LegalLinkEvent;
import via.rider.analytics.event.legal.PolicyClickEvent;
import via.rider.analytics.event.legal.TermsClickEvent;
import via.rider.analytics.event.signup.AlreadyHaveAccountClickEvent;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.analytics.event.signup.SignUpBillingInfoSuccessEvent;
import via.rider.analytics.event.signup.SignUpInfoNextEvent;
import via.rider.analytics.event.signup.SignUpRiderInfoEvent;
import via.rider.analytics.event.signup.SignUpRiderInfoFailureEvent;
import via.rider.analytics.event.signup.SmsVerificationRequestEvent;
import via.rider.components.CheckableImageView;
import via.rider.components.ClickableLinkMovement;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextInputLayout;
import via.rider.components.CustomTextView;
import via.rider.components.TextChangeListener;
import via.rider.model.Country;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.account.DisabledAccountField;
import via.rider.frontend.entity.account.ExternalLoginDetails;
import via.rider.frontend.entity.account.HiddenAccountField;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.verification.WebViewState;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.AccountCheckRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.response.AccountCheckResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.CardBinsResponse;
import via.rider.model.AccountInfoParcel;
import via.rider.model.FailureInvestigation;
import via.rider.model.ProfileDeeplink;
import via.rider.model.UserHelpInfo;
import via.rider.model.UserPhoto;
import via.rider.model.VerificationFlow;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;
import via.rider.util.CollectionUtils;
import via.rider.util.CountryUtils;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.IsraeliPhoneWatcher;
import via.rider.util.KeyboardUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.PhotoUtils;
import via.rider.util.StringUtils;
import via.rider.util.UsPhoneWatcher;
import via.rider.util.login.LoginHelper;
import viavan.rider.R;

/**
 * Implements both the click and the focus listener, so this one instance handles taps on Next, the
 * login link, the country picker and the subscribe checkbox, and focus changes on every form
 * field.
 */
public class SignUpActivity extends BaseUserPhotoActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final Logger logger = Logger.forClass(SignUpActivity.class);

    // UI references.
    CustomEditText firstNameField;
    CustomEditText lastNameField;
    CustomEditText emailField;
    CustomEditText passwordField;
    /**
     * Built in onCreate as an unmodifiable list. With the inactive-account flag it holds only
     * first name, last name and phone; otherwise it also holds email and password. The per-field
     * text watchers and the keyboard listener walk this list, so it must be set before
     * addInputTextWatchers runs.
     */
    List<CustomEditText> inputFields;
    private View phoneContainer;
    private View firstNameContainer;
    private View lastNameContainer;
    private View emailContainer;
    private View passwordContainer;
    private CustomEditText phoneField;
    private CustomTextInputLayout passwordLayout;
    /**
     * Attached to the phone field only while the selected country uses the US flag resource;
     * applyCountry adds or removes it on each country change.
     */
    private UsPhoneWatcher usPhoneWatcher;
    // Israeli phone number watcher
    private IsraeliPhoneWatcher israeliPhoneWatcher;
    /**
     * Besides showing the dialling code, its tag holds the selected Country object.
     * getPhoneDetails, startPhoneVerification and the country picker all read that tag, so
     * applyCountry must have run before any of them.
     */
    private CustomTextView countryPhoneCode;
    private LinearLayout countryCodeContainer;
    private ImageView countryFlag;
    private LinearLayout accountInfoLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout bottomSignUpLayout;
    protected LinearLayout subscribeEmailContainer;
    protected CheckableImageView subscribeEmailCheckbox;
    private CustomTextView subscribeEmailAcknowledgement;
    private CustomTextView goToLoginView;
    private ScrollView formScrollView;
    protected CustomTextView nextButton;
    private ImageView defaultLogo;
    private RelativeLayout bottomImage;
    private LinearLayout termsContainer;
    private LinearLayout termsTalkBackContainer;
    private View termsOfUseButton;
    private View privacyPolicyButton;
    /**
     * Cached in onCreate for updateTermsLayout, which chooses between the normal and the TalkBack
     * terms layout from touch exploration.
     */
    private AccessibilityManager accessibilityManager;

    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;

    // input data
    private String firstName;
    /**
     * These input values are copied from the fields only in submitSignUp. Every later request,
     * parcel and failure message reads these copies, so an edit made after pressing Next only
     * takes effect when Next is pressed again.
     */
    private String lastName;
    private String email;
    private String phoneNumber;
    private String password;
    /**
     * Set from the profile deeplink extra in onCreate, and stays null otherwise.
     * buildPaymentBundle reads its promo code, and its presence is reported in the screen's
     * analytics event.
     */
    private ProfileDeeplink profileDeeplink;

    private UserPhotoRepository userPhotoRepository;
    private UserHelpInfoRepository helpInfoRepository;

    TransformationMethod passwordTransformation = new PasswordTransformationMethod();

    /**
     * Sent in every SignupRequest through createSignUpRequest and copied into the payment bundle.
     * The suspicious-email dialog sets it to true on Yes, before the check is retried, and back to
     * false on No.
     */
    Boolean overrideSuspiciousEmail = false;

    /**
     * Registered just before WebVerificationActivity starts and unregistered when request code 50
     * returns in onActivityResult or when this activity is destroyed.
     */
    /** Set once the web verification has confirmed the account check. */
    boolean accountCheckValid;
    /**
     * Receives the result that WebVerificationActivity broadcasts for the account check. It is
     * registered only in startWebVerification.
     */
    private BroadcastReceiver verificationReceiver = new AccountCheckReceiver(this);
    /**
     * Keeps registration and unregistration paired. startWebVerification registers only when this
     * is false, and unregisterVerificationReceiver acts only when it is true, so repeated calls to
     * either are no-ops.
     */
    private boolean verificationReceiverRegistered;

    /**
     * Called both from onActivityResult for request code 50 and from onDestroy. The flag makes the
     * second call harmless.
     */
    private void unregisterVerificationReceiver() {
        if (verificationReceiverRegistered) {
            WebVerificationActivity.unregisterResultReceiver(this, verificationReceiver);
            verificationReceiverRegistered = false;
        }
    }

    private TextChangeListener passwordTextWatcher = new PasswordTextWatcher(this);

    /**
     * Resolves the location before the account check so the city ID is available to the request.
     * Next is disabled by onClick; each outcome turns it back on, directly, when its dialog is
     * dismissed, or when the step it starts ends.
     */
    private void checkAvailability() {
        // The keyboard is hidden and the progress overlay shown before the location lookup,
        // because the account check only starts inside the callback of that lookup.
        KeyboardUtils.hideKeyboard(this);
        showProgress(true);

        // Lets the launching screen ask the server to skip its sign-up block. It defaults to false
        // when the extra is absent.
        boolean overrideBlockSignup = getIntent().getBooleanExtra("overrideBlockSignup", false);

        // Prefetch city ID.
        requestLocationThen(response -> {
            logger.info("SMSVerification: get city response = " + response);

            // The check carries the values copied in submitSignUp, the address built from the
            // names with an empty third part, and the city ID resolved by the location callback
            // just above. It also carries any external-login details and the block override.
            new AccountCheckRequest(createSignUpRequest(email, phoneNumber, getPhoneDetails()), password,
                    new AddressInfo(firstName, lastName, ""), getGeocoder(), getCityId(), getExternalLoginDetails(), overrideBlockSignup,
                    accountCheckResponse -> {
                        // Web verification runs only when the response has a web view state whose
                        // env and stage are both non-empty. A missing state, or an empty env or
                        // stage, goes straight to onRiderInfoSuccess.
                        if (accountCheckResponse.getWebViewState() != null && !TextUtils.isEmpty(accountCheckResponse.getWebViewState().getEnv()) && !TextUtils.isEmpty(accountCheckResponse.getWebViewState().getStage())) {
                            startWebVerification(accountCheckResponse);
                        } else {
                            onRiderInfoSuccess(accountCheckResponse);
                        }
                    },
                    error -> {
                        // Every failure is tracked and the overlay removed before the error type
                        // is examined, so each catch branch below starts with the form visible
                        // again.
                        EventTracker.track(new SignUpRiderInfoFailureEvent(error));
                        showProgress(false);
                        try {
                            // Rethrowing the error lets the catch clauses pick a handler by
                            // runtime type. They are tried top to bottom, and the first type that
                            // matches handles the error.
                            throw error;
                        } catch (SuspiciousEmail e) {
                            logger.info("SUSPICIOUS_EMAIL_CHECK, error = " + e.getMessage());
                            // Yes keeps the email as entered and runs the whole check again with
                            // the override set, so the next SignupRequest carries true. No clears
                            // the override and returns focus and the keyboard to the email field.
                            // The dialog's final false argument is passed to DialogUtils.
                            DialogUtils.showDialog(this, error.getMessage(), getString(R.string.yes), (dialog, which) -> {
                                nextButton.setClickable(true);
                                overrideSuspiciousEmail = true;
                                checkAvailability();
                            }, getString(R.string.no_edit), (dialog, which) -> {
                                nextButton.setClickable(true);
                                overrideSuspiciousEmail = false;
                                emailField.requestFocus();
                                KeyboardUtils.showKeyboard(this);
                            }, false);
                        } catch (UnsupportedAppVersion e) {
                            // Update hands control to ObsoleteVersionListener. Cancel logs the
                            // choice with an action attribute of cancel, then closes this screen.
                            DialogUtils.showDialog(this, e.getMessage(), getString(R.string.update),
                                    new ObsoleteVersionListener(this),
                                    getString(R.string.cancel), (dialog, which) -> {
                                        nextButton.setClickable(true);
                                        HashMap<String, String> mapMessage = new HashMap<>();
                                        mapMessage.put("action", "cancel");
                                        Analytics.logEventWithAttributes("ObsoleteVersionPopup", MParticle.EventType.Navigation, mapMessage);
                                        finish();
                                    }, false);
                        } catch (AccountExistsError te) {
                            // Inactive accounts leave this screen once the dialog is dismissed.
                            logger.info("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", te);
                            // Next is re-enabled when the dialog is dismissed. The screen closes
                            // as well when the inactive-account flag is set.
                            showErrorDialog(te, (dialog, which) -> {
                                nextButton.setClickable(true);
                                if (FeatureFlags.signUpFlags.isInactiveAccount()) {
                                    finish();
                                }
                            });
                        } catch (APIError e) {
                            // When the error carries an announcement that the handler shows, Next
                            // is re-enabled at once and SignUpFailureListener receives the
                            // announcement's outcome. Otherwise a plain error dialog re-enables
                            // Next when it is dismissed.
                            if (ErrorAnnouncementHandler.showAnnouncement(this, e.getAnnouncement(), new SignUpFailureListener(this), progressLayout)) {
                                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError announcement: " + e.getClass().toString()
                                        + ":" + e.getAnnouncement()
                                        .getBody());
                                nextButton.setClickable(true);
                            } else {
                                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: " + e.getClass().toString()
                                        + ":" + e.getMessage());
                                showErrorDialog(e, (dialog, which) -> nextButton.setClickable(true));
                            }
                        } catch (Exception e) {
                            // Any other failure shows nothing and only makes Next clickable again,
                            // so the rider can retry.
                            nextButton.setClickable(true);
                        }
                    }).send();
        }, new FailureInvestigation(SignUpActivity.class, "checkAvailability"));
    }

    @Nullable
    private ExternalLoginDetails getExternalLoginDetails() {
        // Returns null when the launching intent carries no external-login extra. The account
        // check and the create-account request both pass this value along as it is.
        return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
    }

    /**
     * Worked example: when the rider is opted in by default and leaves the box unchecked, the
     * result is true != false, which is true. buildPaymentBundle unboxes this value only under the
     * same flag check, so the null case never reaches it.
     */
    private Boolean getSubscribeEmailPreference() {
        // Whether the checkbox state differs from the opted-in default; null when the option is off.
        return FeatureFlags.signUpFlags.isSubscribeEmailEnabled() ? FeatureFlags.signUpFlags.isSubscribeEmailOptedIn() != subscribeEmailCheckbox.isChecked() : null;
    }

    /**
     * Used by the legal links. The dialog has no listener because those links never disable Next.
     */
    private boolean checkNetworkConnection() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNetworkErrorDialog(this, (DialogInterface.OnClickListener) null);
            return false;
        }
        return true;
    }

    /**
     * Each field gets its own SignUpFieldsWatcher instance. Only the fields in inputFields are
     * covered, so in inactive-account mode email and password get none.
     */
    private void addInputTextWatchers() {
        for (EditText field : inputFields) {
            field.addTextChangedListener(new SignUpFieldsWatcher(this));
        }
    }

    /**
     * In inactive-account mode, email, password and their labels are fully disabled through
     * setViewDisabled, the password visibility toggle is turned off, and both fields switch to the
     * inactive hints. It runs at the end of onCreate, after the external-login field setup.
     */
    private void updateHints() {
        boolean inactiveAccount = FeatureFlags.signUpFlags.isInactiveAccount();
        passwordLayout.setPasswordVisibilityToggleEnabled(!inactiveAccount);
        emailField.setHint(inactiveAccount ? R.string.hint_email_inactive : R.string.prompt_email);
        passwordField.setHint(inactiveAccount ? R.string.hint_password_inactive : R.string.password_hint);
        setViewDisabled(emailLabel, inactiveAccount);
        setViewDisabled(emailField, inactiveAccount);
        setViewDisabled(passwordLabel, inactiveAccount);
        setViewDisabled(passwordField, inactiveAccount);
    }

    /**
     * Each label shows while its field has text or focus. Each hint is cleared while its field has
     * focus, so the label takes the hint's place. For example, an empty first-name field without
     * focus shows its hint and hides its label, and focusing it shows the label and blanks the
     * hint.
     */
    void updateLabelsAndHints() {
        firstNameLabel.setVisibility(firstNameField.getText().length() <= 0 && !firstNameField.hasFocus() ? View.INVISIBLE : View.VISIBLE);
        lastNameLabel.setVisibility(lastNameField.getText().length() <= 0 && !lastNameField.hasFocus() ? View.INVISIBLE : View.VISIBLE);
        phoneLabel.setVisibility(phoneField.getText().length() <= 0 && !phoneField.hasFocus() ? View.INVISIBLE : View.VISIBLE);
        emailLabel.setVisibility(emailField.getText().length() <= 0 && !emailField.hasFocus() ? View.INVISIBLE : View.VISIBLE);
        passwordLabel.setVisibility(passwordField.getText().length() > 0 || passwordField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        firstNameField.setHint(firstNameField.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameField.setHint(lastNameField.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneField.setHint(phoneField.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailField.setHint(emailField.hasFocus() ? ""
                : getString(FeatureFlags.signUpFlags.isInactiveAccount() ? R.string.hint_email_inactive : R.string.prompt_email));
        passwordField.setHint(!passwordField.hasFocus()
                ? getString(FeatureFlags.signUpFlags.isInactiveAccount() ? R.string.hint_password_inactive : R.string.password_hint)
                : "");
    }

    @Override
    protected int getBackDescriptionResId() {
        // Picks the TalkBack description of the back button from whether the sign-up screen was
        // opened from login. A missing intent or extra counts as not from login.
        return getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false) ?
                R.string.talkback_back_to_login : R.string.talkback_back_to_login_signup;
    }

    @Override
    protected boolean isAllFieldsEmpty() {
        // True only when the base check holds and first name, last name and email are all empty.
        // onCreate uses it to decide whether to hide the account block and disable the name and
        // email fields, and handleFieldFocus uses it to decide whether to force the keyboard.
        return super.isAllFieldsEmpty() && TextUtils.isEmpty(getFieldText(firstNameField)) &&
                TextUtils.isEmpty(getFieldText(lastNameField)) &&
                TextUtils.isEmpty(getFieldText(emailField));
    }

    protected PhoneDetails getPhoneDetails() {
        // Reads the Country stored in the tag of the dialling-code view, together with the phone
        // number copied in submitSignUp. Before submitSignUp runs, that number is still null.
        Country country = (Country) countryPhoneCode.getTag();
        PhoneDetails phoneDetails = new PhoneDetails(country.getIso(), this.phoneNumber, country.getPhoneCode());
        return phoneDetails;
    }

    /**
     * This is the single entry point for Next and for the phone field's IME action. Without a
     * network, a dialog re-enables Next and nothing is copied; otherwise every field is copied and
     * the check begins.
     */
    public void submitSignUp() {
        // Check for network connectivity first
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNetworkErrorDialog(this,
                    (dialog, which) -> nextButton.setClickable(true));
            return;
        }
        EventTracker.track(new SignUpInfoNextEvent());
        firstName = getFieldText(firstNameField);
        lastName = getFieldText(lastNameField);
        email = getFieldText(emailField);
        // The stored number combines the displayed dialling code with the typed digits, passed
        // through CountryUtils.formatPhoneCode.
        phoneNumber = CountryUtils.formatPhoneCode(countryPhoneCode.getText() + getFieldText(phoneField));
        password = getFieldText(passwordField);
        checkAvailability();
    }

    /**
     * The tap is tracked even when the network check fails and the page does not open.
     * openPrivacyPolicy below follows the same order.
     */
    public void openTermsOfUse() {
        EventTracker.track(new TermsClickEvent(LegalLinkEvent.LegalLinkSource.SignUp));
        if (checkNetworkConnection()) {
            startSlideActivity(LegalAgreementsWebViewActivity.termsOfUseIntent(this, riderConfigurationRepository));
        }
    }

    public void openPrivacyPolicy() {
        EventTracker.track(new PolicyClickEvent(LegalLinkEvent.LegalLinkSource.SignUp));
        if (checkNetworkConnection()) {
            startSlideActivity(LegalAgreementsWebViewActivity.privacyPolicyIntent(this, riderConfigurationRepository));
        }
    }

    /**
     * Under touch exploration the hint is left empty and the visible label describes the field. It
     * runs in both onCreate and onResume, so a change to accessibility settings made while away is
     * picked up on return.
     */
    public void updatePasswordHint() {
        AccessibilityManager am = (AccessibilityManager) ViaRiderApplication
                .getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (am.isTouchExplorationEnabled()) {
            passwordField.setHint("");
        } else {
            passwordField.setHint(FeatureFlags.signUpFlags.isInactiveAccount() ? R.string.hint_password_inactive : R.string.password_hint);
        }
    }

    /**
     * Exactly one of the two terms layouts is visible at a time. It runs again in onResume, like
     * updatePasswordHint.
     */
    public void updateTermsLayout() {
        if (accessibilityManager.isTouchExplorationEnabled()) {
            termsContainer.setVisibility(View.GONE);
            termsTalkBackContainer.setVisibility(View.VISIBLE);
        } else {
            termsContainer.setVisibility(View.VISIBLE);
            termsTalkBackContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 (add payment method) and 376 (verification code) only need the
            // progress overlay removed and Next made clickable again.
            case 1:
                // fall through
            case 376:
                showProgress(false);
                nextButton.setClickable(true);
                break;
            // Request code 2 is the country picker. A selected country is applied, and focus plus
            // the keyboard go to the phone field; a cancel or a null country changes nothing.
            case 2:
                if (resultCode == RESULT_OK) {
                    Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
                    if (selectedCountry != null) {
                        applyCountry(selectedCountry);
                        phoneField.requestFocus();
                        KeyboardUtils.showKeyboard(this);
                    }
                }
                break;
            // Request code 50 is web verification. The receiver is always removed here. Only a
            // cancelled result makes Next clickable again; any other result leaves it as it is.
            case 50:
                unregisterVerificationReceiver();
                if (resultCode == RESULT_CANCELED) {
                    nextButton.setClickable(true);
                }
                break;
            default:
                break;
        }
        // Called after the switch so the base activity still receives every request code,
        // including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGoToLogin:
                EventTracker.track(new AlreadyHaveAccountClickEvent());
                LoginHelper.openLoginPage(this, progressLayout, LoginScreenImpressionEvent.LoginScreen.SignUpInfo);
                break;
            case R.id.tvNext:
                // Next is disabled before submitting, so a second tap cannot start a parallel
                // check. Each outcome of the flow is responsible for enabling it again.
                nextButton.setClickable(false);
                submitSignUp();

                break;
            case R.id.llCountryCode:
                // The current Country is passed so the picker can show it. The choice comes back
                // as request code 2.
                final Intent countrySearchIntent = new Intent(this, CountrySearchActivity.class);
                countrySearchIntent.putExtra("original.country.extra", (Country) countryPhoneCode.getTag());
                startSlideActivityForResult(countrySearchIntent, 2);
                break;
            case R.id.cbSubscribeEmail:
                subscribeEmailCheckbox.toggle();
                break;
            default:
                // do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the application context, so it is not tied to this activity's lifetime.
        accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Set up the sign-up form.
        userPhotoRepository = new UserPhotoRepository(this);
        helpInfoRepository = new UserHelpInfoRepository(this);
        accountInfoLayout = findViewById(R.id.llAccountInfo);
        progressLayout = findViewById(R.id.progress_layout);
        bottomSignUpLayout = findViewById(R.id.rlBottomSignUpView);
        subscribeEmailAcknowledgement = findViewById(R.id.tvSubscribeEmailAcknowledgement);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailCheckbox = findViewById(R.id.cbSubscribeEmail);
        // When the subscribe option is on, the checkbox starts in the state the flag gives. The
        // label text is inverted when the rider is opted in by default, so checking the box always
        // means changing from that default.
        if (FeatureFlags.signUpFlags.isSubscribeEmailEnabled()) {
            subscribeEmailContainer.setVisibility(View.VISIBLE);
            subscribeEmailCheckbox.setOnClickListener(this);
            subscribeEmailCheckbox.setChecked(FeatureFlags.signUpFlags.isSubscribeEmailChecked());

            subscribeEmailAcknowledgement.setText(
                    FeatureFlags.signUpFlags.isSubscribeEmailOptedIn() ? R.string.signup_do_not_subscribe_email : R.string.signup_subscribe_email);
        } else {
            subscribeEmailContainer.setVisibility(View.GONE);
        }

        goToLoginView = findViewById(R.id.tvGoToLogin);
        // The login link gets its click listener only when it is shown.
        if (FeatureFlags.signUpFlags.isLoginButtonHidden()) {
            goToLoginView.setVisibility(View.GONE);
        } else {
            goToLoginView.setVisibility(View.VISIBLE);
            goToLoginView.setOnClickListener(this);
        }
        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(this);
        countryFlag = findViewById(R.id.ivCountryCode);
        firstNameContainer = findViewById(R.id.llFirstName);
        firstNameField = findViewById(R.id.first_name);
        lastNameContainer = findViewById(R.id.llLastName);
        lastNameField = findViewById(R.id.last_name);
        emailContainer = findViewById(R.id.llEmail);
        emailField = findViewById(R.id.etEmail);
        phoneContainer = findViewById(R.id.llPhoneNumber);
        phoneField = findViewById(R.id.cell_phone);
        passwordContainer = findViewById(R.id.llPassword);
        passwordLayout = findViewById(R.id.ctilPassword);
        passwordField = findViewById(R.id.etPassword);
        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);
        passwordLabel = findViewById(R.id.tvLabelPassword);
        // Each field routes its focus changes to onFocusChange, which refreshes all labels and
        // hints and scrolls the form.
        countryFlag.setOnFocusChangeListener(this);
        firstNameField.setOnFocusChangeListener(this);
        lastNameField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
        phoneField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);
        formScrollView = findViewById(R.id.sign_up_form);
        termsContainer = findViewById(R.id.llTerms);
        termsTalkBackContainer = findViewById(R.id.llTermsTalkBack);
        termsOfUseButton = findViewById(R.id.btnTermsOfUse);
        privacyPolicyButton = findViewById(R.id.btnPrivacyPolicy);
        bottomImage = findViewById(R.id.ivSignupBottomImage);

        emailField.addTextChangedListener(new SignUpTextWatcher(this));

        // Set up the first name , last name and phone number.
        if (isAllFieldsEmpty()) {
            // With every field empty, the account block is hidden and name and email are disabled.
            // onCredentialRetrieved enables them again when no credential arrives.
            hideView(accountInfoLayout);
            setFieldsEnabled(false, new EditText[]{firstNameField, lastNameField, emailField});
        } else {
            setFieldsEnabled(true, new EditText[]{firstNameField, lastNameField, emailField});
            requestFieldFocus(firstNameField, 150L);
        }

        // Both phone watchers must exist before applyCountry at the end of this block, because it
        // attaches or removes them on the phone field.
        usPhoneWatcher = new UsPhoneWatcher(phoneField);
        israeliPhoneWatcher = new IsraeliPhoneWatcher(phoneField);

        passwordField.addTextChangedListener(passwordTextWatcher);

        countryPhoneCode = findViewById(R.id.country_phone_code);
        countryCodeContainer = findViewById(R.id.llCountryCode);
        countryCodeContainer.setOnClickListener(this);
        // Starts with the country CountryUtils reports as current. Deeplink prefill or the picker
        // can replace it later.
        applyCountry(CountryUtils.getCurrentCountry(this));

        // Content descriptions are set in code only on API 16 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            firstNameField.setContentDescription(getResources().getString(R.string.talkback_signup_first_name));
            lastNameField.setContentDescription(getResources().getString(R.string.talkback_signup_last_name));
            phoneField.setContentDescription(getResources().getString(R.string.talkback_signup_phone_number));
            emailField.setContentDescription(getResources().getString(R.string.talkback_signup_email));
            passwordField.setContentDescription(getResources().getString(R.string.talkback_signup_password));
        }

        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // Either the Enter key or the Next IME action submits the form straight from the phone
        // field. Any other action returns false so the default handling runs.
        phoneField.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
        phoneField.setOnEditorActionListener((textView, id, keyEvent) -> {
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_NEXT) {
                submitSignUp();
                return true;
            }
            return false;
        });
        updatePasswordHint();

        // The field list depends on the inactive-account flag, which matches the fields
        // updateHints leaves enabled.
        inputFields = Collections.unmodifiableList(FeatureFlags.signUpFlags.isInactiveAccount() ?
                Arrays.asList(firstNameField, lastNameField, phoneField) :
                Arrays.asList(firstNameField, lastNameField, phoneField, emailField, passwordField)
        );

        // The field rules apply only when the launching intent names an external login service
        // that appears in the cached account's integrations. Without an account, integrations or a
        // matching integration, the form stays as it is.
        if (getIntent().hasExtra("external_login_details_extra")) {
            AccountResponse account = ViaRiderApplication.getInstance().getSettingsManager().getAccount().orElse(null);
            if (account != null) {
                Map<String, Integration> integrations = account.getIntegrations();
                if (integrations != null && integrations.size() > 0) {
                    ExternalLoginDetails externalLoginDetails = (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
                    String accountServiceName = externalLoginDetails.getAccountServiceName();
                    if (integrations.containsKey(accountServiceName)) {
                        final Integration integration = integrations.get(accountServiceName);
                        if (integration != null) {
                            final List<DisabledAccountField> disabledAccountFields = integration.getDisabledAccountFields();
                            // Disabled fields keep their value and show the server's explanation
                            // text. A disabled phone also locks the country picker, and a disabled
                            // password also loses its visibility toggle. Unknown keys are ignored.
                            if (!CollectionUtils.isCollectionEmpty(disabledAccountFields)) {
                                for (DisabledAccountField field : disabledAccountFields) {
                                    final String key = field.getKey();
                                    switch (key) {
                                        case "email":
                                            setFieldExplanation(emailField, field.getExplanationText());
                                            break;
                                        case "first_name":
                                            setFieldExplanation(firstNameField, field.getExplanationText());
                                            break;
                                        case "last_name":
                                            setFieldExplanation(lastNameField, field.getExplanationText());
                                            break;
                                        case "phone":
                                            setFieldExplanation(phoneField, field.getExplanationText());
                                            countryCodeContainer.setEnabled(false);
                                            break;
                                        case "password":
                                            setFieldExplanation(passwordField, field.getExplanationText());
                                            passwordLayout.setPasswordVisibilityToggleEnabled(false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            // Hidden fields collapse their whole container with GONE. The same
                            // five keys are recognised, and any other key is ignored.
                            final List<HiddenAccountField> hiddenAccountFields = integration.getHiddenAccountFields();
                            if (!CollectionUtils.isCollectionEmpty(hiddenAccountFields)) {
                                for (HiddenAccountField field : hiddenAccountFields) {
                                    final String key = field.getKey();
                                    switch (key) {
                                        case "email":
                                            emailContainer.setVisibility(View.GONE);
                                            break;
                                        case "first_name":
                                            firstNameContainer.setVisibility(View.GONE);
                                            break;
                                        case "last_name":
                                            lastNameContainer.setVisibility(View.GONE);
                                            break;
                                        case "phone":
                                            phoneContainer.setVisibility(View.GONE);
                                            break;
                                        case "password":
                                            passwordContainer.setVisibility(View.GONE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        termsOfUseButton.setOnClickListener(view1 -> openTermsOfUse());

        privacyPolicyButton.setOnClickListener(view1 -> openPrivacyPolicy());

        CustomTextView agreeToTerms = findViewById(R.id.agree_to_terms);
        // The inner call styles the text between the a-markers with the primary listener. Its
        // result is then passed to the outer call, which styles the text between the b-markers
        // with the secondary listener. Both spans use the same link, pressed and background
        // colours.
        agreeToTerms.setText(StringUtils.styleBetweenMarkers(StringUtils.styleBetweenMarkers(getString(R.string.agree_to_terms), "#a#",
                new SignUpPrimaryClickListener(this, R.color.colorLink, R.color.colorLinkPressed, R.color.transparent)), "#b#",
                new SignUpSecondaryClickListener(this, R.color.colorLink, R.color.colorLinkPressed, R.color.transparent)));
        agreeToTerms.setMovementMethod(new ClickableLinkMovement());

        updateTermsLayout();

        // Goes through the override below, which wires the default logo before the base class sets
        // up the avatar.
        initAvatar(savedInstanceState);

        nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), firstNameField.getHint().toString()));

        // Must run after inputFields is assigned above, because the watchers are attached only to
        // the fields in that list.
        addInputTextWatchers();

        if (getIntent().hasExtra("profile_deeplink_extra")) {
            profileDeeplink = getIntent().getParcelableExtra("profile_deeplink_extra");
            // The extra is removed after it is read, so later reads of this intent no longer find
            // it.
            getIntent().removeExtra("profile_deeplink_extra");
            if (profileDeeplink.hasAccountDetails()) {
                firstNameField.setText(profileDeeplink.getFirstName());
                lastNameField.setText(profileDeeplink.getLastName());
                prefillPhoneNumber(profileDeeplink.getPhoneNumber(), profileDeeplink.getCountryIso());
                // Email and password are prefilled only when they are editable, which is not the
                // case in inactive-account mode.
                if (!FeatureFlags.signUpFlags.isInactiveAccount()) {
                    emailField.setText(profileDeeplink.getEmail());
                    passwordField.setText(profileDeeplink.getPassword());
                }
            }
        }

        boolean hasDeeplinkExtra = profileDeeplink != null;

        EventTracker.track(new SignUpRiderInfoEvent(hasDeeplinkExtra));

        // Hide the bottom image while the keyboard is shown.
        if (FeatureFlags.keyboardFlags.isKeyboardListenerEnabled()) {
            // When the keyboard appears, the bottom image is hidden and onFocusChange is run again
            // for the focused field. That repeats its scroll now that the keyboard has shrunk the
            // visible area.
            KeyboardVisibilityUtils.addKeyboardListener(this, (visible, heightDiff) -> {
                if (visible) {
                    bottomImage.setVisibility(View.GONE);
                    for (CustomEditText editText : inputFields) {
                        if (editText.hasFocus()) {
                            onFocusChange(editText, true);
                        }
                    }
                } else {
                    bottomImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without the keyboard listener, the bottom image is never shown.
            bottomImage.setVisibility(View.GONE);
        }

        updateHints();

        // When the launching screen supplies a message about missing details, it is shown once the
        // form is built.
        String missingDetailsMessage = (String) getIntent().getSerializableExtra("missing_details_message");
        if (!TextUtils.isEmpty(missingDetailsMessage)) {
            DialogUtils.showMessageDialog(this, missingDetailsMessage);
        }
    }

    /**
     * Labels and hints are refreshed on both gaining and losing focus. Scrolling and the keyboard
     * check run only when a field gains focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateLabelsAndHints();
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.cell_phone:
                    // Scroll targets are given in form pixels. Twice the bottom edge of the
                    // sign-up area reaches past the lower fields, and ScrollView clamps any target
                    // beyond its range to the end.
                    scrollToView(formScrollView, bottomSignUpLayout.getBottom() * 2);
                    break;
                case R.id.etEmail:
                    scrollToView(formScrollView, passwordField.getBottom() * 2);
                    break;
                case R.id.etPassword:
                    scrollToView(formScrollView, bottomSignUpLayout.getBottom() * 2);
                    break;
                case R.id.last_name:
                    // Last name only needs to scroll far enough to clear the first-name field
                    // above it.
                    scrollToView(formScrollView, firstNameField.getBottom());
                    break;
                default:
                    break;
            }
            handleFieldFocus(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTermsLayout();
        updatePasswordHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the web verification receiver in case the activity ends before request code 50
        // comes back.
        unregisterVerificationReceiver();
        super.onDestroy();
    }

    /**
     * Example: "14155550100" gains a leading plus, libphonenumber parses it to country code 1 and
     * national number 4155550100, and the field shows "+1" and "4155550100". If parsing fails,
     * both parts stay empty and the field is cleared. A non-empty country ISO takes precedence
     * over the parsed calling code.
     */
    private void prefillPhoneNumber(@Nullable String phoneNumber, @Nullable String defaultCountryIso) {
        String nationalNumberStr = "";
        String countryCallingCodeStr = "";
        if (!TextUtils.isEmpty(phoneNumber)) {
            String formattedPhoneNumber = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber callPhoneNumber = phoneUtil.parse(formattedPhoneNumber, null);
                countryCallingCodeStr = "+" + callPhoneNumber.getCountryCode();
                nationalNumberStr = String.valueOf(callPhoneNumber.getNationalNumber());
            } catch (Exception e) {
                // ignore
            }

            Country country;
            if (TextUtils.isEmpty(defaultCountryIso)) {
                country = CountryUtils.findCountryByPhoneCode(this, countryCallingCodeStr);
            } else {
                country = CountryUtils.findCountryByIso(this, defaultCountryIso);
            }
            applyCountry(country);
            phoneField.setText(nationalNumberStr);
        } else if (!TextUtils.isEmpty(defaultCountryIso)) {
            Country defaultCountry = CountryUtils.findCountryByIso(this, defaultCountryIso);
            applyCountry(defaultCountry);
        }
    }

    /**
     * Only called from startPhoneVerification after an instanceof check, which is what makes the
     * cast to PhoneVerificationGeneralError valid. The help message is built inside the permission
     * callback, and whether storage access was granted is passed on to the dialog.
     */
    private void sendSignUpFailure(APIError e) {
        permissionHelper.askAndRequestPermission(this, getString(R.string.permission_storage_prompt_for_logs),
                2, enabled -> {
                    String message = getString(R.string.verify_phone_email_signup, firstName, lastName, phoneNumber,
                            email, DeviceInfoFactory.getVersionName(this), DeviceInfoFactory.getVersionCode(this),
                            getCityId());
                    DialogUtils.showVerificationErrorDialog(this, message, (PhoneVerificationGeneralError) e,
                            new SignUpProgressListener(this), (dialog, which) -> {
                            }, enabled);
                }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Every SignupRequest carries the current subscribe preference and suspicious-email override,
     * so their state at the moment of the call is what the server sees.
     */
    private SignupRequest createSignUpRequest(String email, String phoneNumber, PhoneDetails phoneDetails) {
        return new SignupRequest(email, phoneNumber, phoneDetails, getSubscribeEmailPreference(), overrideSuspiciousEmail);
    }

    /**
     * proceedWithSignUp only starts the next step; the phone update is built and sent right after,
     * and the overlay is then hidden while that step continues.
     */
    private void onRiderInfoSuccess(@NonNull AccountCheckResponse apiResponse) {
        Analytics.logEvent("signup_rider_info_success");

        proceedWithSignUp(apiResponse);

        // The update uses the copied names and numbers; the remaining four arguments are passed as
        // null.
        PhoneUpdateRequest phoneUpdateRequest = new PhoneUpdateRequest(new AddressInfo(firstName, lastName, null), createSignUpRequest(email, phoneNumber, getPhoneDetails()),
                null, null, null, null);
        if (FeatureFlags.accountFlags.isLeanplumEnabled()) {
            trackPhoneUpdate(phoneUpdateRequest);
        }
        sendPhoneUpdate(phoneUpdateRequest);

        showProgress(false);
    }

    /**
     * Reads names, email, phone and password back out of the account parcel, so the request
     * matches what buildPaymentBundle places next to it. Any external-login details are attached
     * as well.
     */
    private AccountCreationRequest buildCreateAccountRequest(AccountCheckResponse apiResponse) {
        AccountInfoParcel parcel = buildAccountInfoParcel(apiResponse);

        AddressInfo addressInfo = new AddressInfo(parcel.getFirstName(), parcel.getLastName(), null);
        SignupRequest signupRequest = createSignUpRequest(parcel.getEmail(), parcel.getPhoneNumber(), getPhoneDetails());
        AccountCreationRequest request = new AccountCreationRequest(addressInfo, signupRequest, parcel.getPassword(),
            null, null, null, null, getExternalLoginDetails());
        return request;
    }

    /**
     * Asks the server for the verification page using the env and stage from the account check.
     * The page opens only when both the page URL and the success redirect URL are non-empty;
     * otherwise a server error dialog shows and Next is re-enabled.
     */
    private void startWebVerification(@NonNull AccountCheckResponse apiResponse) {
        WebViewState webViewState = apiResponse.getWebViewState();
        new WebVerificationDetailsRequest(getGeocoder(), webViewState.getEnv(),
                getCityId(), webViewState.getStage(), DeviceInfoUtils.getDeviceInfo(this), redirectResponse -> {
            showProgress(false);
            if (TextUtils.isEmpty(redirectResponse.getUrl()) || TextUtils.isEmpty(redirectResponse.getSuccessRedirectUrl())) {
                logger.error("VerificationResponse: no URLs specified");
                DialogUtils.showMessageDialog(this, getString(R.string.error_server));
                nextButton.setClickable(true);
            } else {
                logger.info("VerificationResponse: opening web verification page");

                // The receiver is registered before the activity starts, so a result broadcast by
                // WebVerificationActivity cannot arrive unheard.
                if (!verificationReceiverRegistered) {
                    WebVerificationActivity.registerResultReceiver(this, verificationReceiver);
                    verificationReceiverRegistered = true;
                }

                // An anonymous Intent subclass fills its extras in an instance initializer. Calls
                // such as getPhoneDetails there still reach this activity as the enclosing
                // instance.
                Intent verificationIntent = new Intent(this, WebVerificationActivity.class) {
                    {
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", redirectResponse.getUrl());
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", redirectResponse.getTitle());
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", redirectResponse.getSuccessRedirectUrl());

                        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE", apiResponse);
                        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", getPhoneDetails());
                        // Asks WebVerificationActivity to broadcast its result, which
                        // verificationReceiver receives.
                        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_info_screen");
                    }
                };
                // Request code 50 comes back through onActivityResult, which unregisters the
                // receiver.
                startSlideActivityForResult(verificationIntent, 50);
            }
        }, error -> {
            showProgress(false);
            showErrorDialog(error, (dialog, which) -> nextButton.setClickable(true));
        }).send();
    }

    /**
     * Sets all four flags together, so the view neither responds to taps nor takes focus by touch
     * or by keyboard navigation.
     */
    private void setViewDisabled(View v, boolean disabled) {
        v.setEnabled(!disabled);
        v.setClickable(!disabled);
        v.setFocusable(!disabled);
        v.setFocusableInTouchMode(!disabled);
    }

    /**
     * Replaces any input filters on the phone field with a single 20-character limit. It then
     * attaches only the watcher that matches the country's flag and removes the other, and stores
     * the country in the dialling-code tag.
     */
    private void applyCountry(Country country) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        phoneField.setFilters(filterArray);
        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneField.addTextChangedListener(usPhoneWatcher);
        } else {
            phoneField.removeTextChangedListener(usPhoneWatcher);
        }
        if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneField.addTextChangedListener(israeliPhoneWatcher);
        } else {
            phoneField.removeTextChangedListener(israeliPhoneWatcher);
        }

        countryPhoneCode.setText(country.getPhoneCode());
        countryPhoneCode.setTag(country);
        countryFlag.setImageResource(country.getFlagResId());
    }

    private void handleFieldFocus(@NonNull View view) {
        final int fieldId = view.getId();
        if ((fieldId == R.id.etEmail || fieldId == R.id.first_name || fieldId == R.id.last_name) && isAllFieldsEmpty() && view instanceof EditText) {
            final EditText field = (EditText) view;
            // The keyboard is forced open only for email and name fields whose soft input would
            // not show on focus, and only while the form is still empty.
            if (!field.getShowSoftInputOnFocus()) {
                showKeyboard();
            }
        }
    }

    private void startPhoneVerification(Bundle bundle) {
        // Fake verification opens the code screen directly, without sending an SMS request.
        if (appSettings.isFakeVerification()) {
            // fake
            logger.info("SMSVerification: fake verification mechanism");
            openEnterVerificationCode(bundle, false);
            return;
        }

        final Country country = (Country) countryPhoneCode.getTag();
        // Sends an SMS code request for the number copied in submitSignUp and the dialling code of
        // the selected country.
        new RequestCodeRequest(null, phoneNumber,
                country.getPhoneCode(), VerificationType.SMS, getCityId(), getGeocoder(), apiResponse -> {
            logger.info("SMSVerification: response received");
            if (apiResponse.isSuccess()) {
                EventTracker.track(new SmsVerificationRequestEvent(false, VerificationType.SMS, "signup"));
                openEnterVerificationCode(bundle, false);
            } else {
                // A response that reports no success only makes Next clickable again, and no
                // dialog is shown.
                nextButton.setClickable(true);
            }
        }, error -> {
            logger.info("SMSVerification: error received");
            showProgress(false);
            nextButton.setClickable(true);
            // General phone-verification errors lead to the support dialog with the rider's
            // details; any other error shows a plain error dialog.
            if (error instanceof PhoneVerificationGeneralError) {
                sendSignUpFailure(error);
            } else {
                showErrorDialog(error, null);
            }
        }).send();
    }

    /**
     * Any billing type other than NONE first fetches commuter-benefit card BINs. A failed fetch or
     * a missing network still continues, with null BINs.
     */
    protected void proceedWithSignUp(AccountCheckResponse signUpResponse) {
        if (!BillingType.NONE.equals(signUpResponse.getBillingType())) {
            if (NetworkUtils.isNetworkConnected(this)) {
                new CommuterBenefitsRequest(null,
                        getCityId(), getGeocoder(),
                        cardBinsResponse -> startVerificationOrPayment(signUpResponse, cardBinsResponse),
                        error -> startVerificationOrPayment(signUpResponse, null)).send();
            } else {
                startVerificationOrPayment(signUpResponse, null);
            }
        } else {
            // With billing NONE, no payment screen is involved. The phone is verified if the
            // response requires it and the number is not already verified; otherwise the account
            // is created at the device's location.
            nextButton.setClickable(false);
            if (!NetworkUtils.isNetworkConnected(this)) {
                DialogUtils.showNetworkErrorDialog(this,
                        (dialog, which) -> nextButton.setClickable(true));
                return;
            }
            if (signUpResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance()
                    .getVerifiedPhones().isPhoneVerified(getPhoneDetails().getE164Format())) {
                Bundle bundle = buildPaymentBundle(signUpResponse, null);
                startPhoneVerification(bundle);
            } else {
                // The location lookup runs before createAccount, so the request carries the
                // rider's current coordinates as its origin.
                BackgroundExecutor.getInstance().requestLocation(location -> {
                    CoordinatePair origin = LocationUtils.toCoordinatePair(location);
                    createAccount(signUpResponse, origin);
                });
            }
        }
    }

    /**
     * Builds the same bundle for both targets: the SMS code screen (request code 376) when
     * verification is needed, otherwise the payment screen (request code 1).
     */
    private void startVerificationOrPayment(AccountCheckResponse signUpResponse, CardBinsResponse cardBinsResponse) {
        if (signUpResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance()
                .getVerifiedPhones().isPhoneVerified(getPhoneDetails().getE164Format())) {
            Bundle bundle = buildPaymentBundle(signUpResponse, cardBinsResponse);
            startPhoneVerification(bundle);
        } else {
            Bundle bundle = buildPaymentBundle(signUpResponse, cardBinsResponse);
            openAddPaymentMethod(bundle);
        }
    }

    /**
     * On success it saves the new credentials and seeds local state. It then opens the map as a
     * new task and requests feature toggles for the new credentials and city.
     */
    private void createAccount(AccountCheckResponse accountCheckResponse, CoordinatePair origin) {
        new CreateAccountRequest(buildCreateAccountRequest(accountCheckResponse),
                getGeocoder(),
                getCityId(),
                origin,
                apiResponse -> {
                    EventTracker.track(new SignUpBillingInfoSuccessEvent());
                    credentialsRepository.saveCredentials(apiResponse.getWhoAmI().getId(),
                            apiResponse.getWhoAmI().getAuthToken());

                    // A help-info record is added only when none exists for this user ID, and it
                    // starts with help hidden.
                    if (helpInfoRepository.getUserHelpInfoById(apiResponse.getWhoAmI().getId()) == null) {
                        UserHelpInfo userHelpInfo = new UserHelpInfo(apiResponse.getWhoAmI().getId());
                        userHelpInfo.setShowHelp(false);
                        helpInfoRepository.add(userHelpInfo);
                    }
                    // A photo is stored only when the launching intent supplied an image path.
                    String selectedImagePath = getIntent().getStringExtra("selected_image");

                    if (!TextUtils.isEmpty(selectedImagePath)) {
                        final UserPhoto photo = new UserPhoto(apiResponse.getWhoAmI().getId(), selectedImagePath);
                        userPhotoRepository.add(photo);
                    }

                    loginEmailRepository.setIsIdmLogin(getIntent().getBooleanExtra("is_idm_login_extra", false));
                    loginEmailRepository.save(apiResponse.getRiderAccount().getRiderProfile().getContact().getEmail());

                    if (FeatureFlags.accountFlags.isAppsFlyerEnabled()) {
                        com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(apiResponse.getWhoAmI().getId()));
                    }

                    if (!TextUtils.isEmpty(apiResponse.getWavMessage())) {
                        Analytics.logWavToggle(true,true);
                    }
                    logger.info("OnCreateAccountResponse, Start MapActivity");

                    String appLink, webLink, wavMessage;
                    appLink = apiResponse.getAppLink();
                    webLink = apiResponse.getWebLink();
                    // The WAV message prefers getMessageForWav and falls back to getWavMessage
                    // when that is empty.
                    wavMessage = TextUtils.isEmpty(apiResponse.getMessageForWav()) ? apiResponse.getWavMessage() : apiResponse.getMessageForWav();
                    openMap(apiResponse.getMessage(), wavMessage, webLink, appLink, apiResponse.getEmailVerificationAnnouncement());
                    nextButton.setClickable(true);

                    if (FeatureFlags.accountFlags.isLeanplumEnabled()) {
                        Leanplum.setUserId(String.valueOf(apiResponse.getWhoAmI().getId()));
                        logger.info("onAccountAvailable() Leanplum.setUserId(" +
                                apiResponse.getWhoAmI().getId() + ")");
                        Leanplum.forceContentUpdate();
                    }
                    logger.info("Signup: make async FTs request without PM and verification");
                    ViaRiderApplication.getInstance().requestFeatureToggles(getCredentials(), getCityId());
                }, error -> {
                    Analytics.logAttributeEvent("Sign up failed", "error", error.getMessage());
                    showProgress(false);
                    // Like checkAvailability, the error is rethrown so the catch clause can match
                    // it by type. The APIError branch logs it, shows a dialog and re-enables Next.
                    try {
                        throw error;
                    } catch (APIError e) {
                        logger.error("CreditCardActivity.OnCreateAccountError APIError: " + e.getClass().toString() + ": " + error.getMessage());
                        showErrorDialog(error, null);
                        nextButton.setClickable(true);
                    }
                })
                .setFailureInvestigation(new FailureInvestigation(SignUpActivity.class, "onAccountAvailable"))
                .send();
    }

    /**
     * Opens with request code 1, so returning from the payment screen hides the overlay and
     * re-enables Next.
     */
    private void openAddPaymentMethod(Bundle extras) {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(extras);
        startSlideActivityForResult(intent, 1);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no space and no touches.
     */
    protected void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private Bundle buildPaymentBundle(AccountCheckResponse signUpResponse, CardBinsResponse cardBinsResponse) {
        Bundle extras = new Bundle();
        String selectedImagePath = getIntent().getStringExtra("selected_image");

        // An image path from the launching intent takes precedence; otherwise the path is resolved
        // from the current avatar URI.
        extras.putString("selected_image", TextUtils.isEmpty(selectedImagePath) ? PhotoUtils.getFilePath(this, photoUri) : selectedImagePath);
        extras.putParcelable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", buildAccountInfoParcel(signUpResponse));
        // overrideSuspiciousEmail is a boxed Boolean; the null check guards the unboxing in
        // putBoolean.
        if (overrideSuspiciousEmail != null) {
            extras.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", overrideSuspiciousEmail);
        }
        // BINs are added only when the list is non-empty. The cast needs the returned list to be
        // an ArrayList at runtime.
        if (cardBinsResponse != null && cardBinsResponse.getCBBins() != null && !cardBinsResponse.getCBBins().isEmpty()) {
            ArrayList<String> binArray = (ArrayList) cardBinsResponse.getCBBins();
            extras.putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS", binArray);
        }

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            extras.putParcelable("proposal_deeplink_extra", getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        if (profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode())) {
            extras.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());
        }

        extras.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", getPhoneDetails());
        // Guarded by the same flag that makes getSubscribeEmailPreference non-null, so the
        // unboxing cannot meet null.
        if (FeatureFlags.signUpFlags.isSubscribeEmailEnabled()) {
            extras.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", getSubscribeEmailPreference());
        }
        if (getIntent().hasExtra("external_login_details_extra")) {
            extras.putSerializable("external_login_details_extra", getIntent().getSerializableExtra("external_login_details_extra"));
        }
        extras.putBoolean("is_idm_login_extra", getIntent().getBooleanExtra("is_idm_login_extra", false));

        // The code screen gets a full account-creation request and the billing type, so it can
        // create the account or continue to payment without this activity.
        extras.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", buildCreateAccountRequest(signUpResponse));
        extras.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", signUpResponse.getBillingType());
        extras.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT", signUpResponse.getAboveCreditCardText());
        extras.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT", signUpResponse.getBelowCreditCardText());
        return extras;
    }

    @Override
    protected void initAvatar(Bundle savedInstanceState) {
        // The default logo is found and wired before super.initAvatar, so onPhotoStateChanged
        // finds it if the base class triggers that callback.
        defaultLogo = findViewById(R.id.ivDefaultLogo);
        defaultLogo.setOnClickListener(avatarClickListener);
        super.initAvatar(savedInstanceState);
    }

    public void scrollToView(final ScrollView scrollView, final int scrollTo) {
        // The scroll runs 150 ms later from the view's message queue, after the current focus
        // change has been handled.
        scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, scrollTo), 150L);
    }

    @Override
    protected void onPhotoStateChanged(boolean hasAvatar) {
        super.onPhotoStateChanged(hasAvatar);

        // Returns early if called before initAvatar has found the logo or before the avatar view
        // exists.
        if (defaultLogo == null || avatarView == null) {
            return;
        }

        defaultLogo.setVisibility(hasAvatar ? View.GONE : View.VISIBLE);
        avatarView.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
    }

    private void openMap(String riderMessage, String wavMessage, String wavURL, String wavPackage, EmailVerificationAnnouncement verificationAnnouncement) {
        final Intent mapIntent = new Intent(this, MapActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from the map does
        // not return to the sign-up screens.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(riderMessage)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", riderMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        // createAccount passes the web link in as wavURL and the app link as wavPackage. Each of
        // these extras, like the messages, is added only when non-empty.
        if (!TextUtils.isEmpty(wavURL)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavURL);
        }
        if (!TextUtils.isEmpty(wavPackage)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavPackage);
        }
        if (verificationAnnouncement != null) {
            mapIntent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", verificationAnnouncement);
        }
        mapIntent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        mapIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        mapIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());
        startSlideActivity(mapIntent);
        showProgress(false);
    }

    protected AccountInfoParcel buildAccountInfoParcel(AccountCheckResponse response) {
        // Combines the values copied in submitSignUp with the payment texts, key and billing type
        // from the account-check response.
        return new AccountInfoParcel(firstName, lastName, email, phoneNumber, password,
                response.getAboveCreditCardText(),
                response.getBelowCreditCardText(),
                response.getBraintreePublicKey(),
                response.getBillingType());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        logger.info("onConnectionFailed()");
        // A resolvable connection failure is handed to the system for resolution under request
        // code 9000; a failure without a resolution is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.info("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }

    private void openEnterVerificationCode(Bundle extras, boolean triggeredByRider) {
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        intent.putExtras(extras);
        // Both callers pass false here. The verification flow is always CREATE_PROFILE, and the
        // result returns as request code 376.
        intent.putExtra("triggered_by_rider", triggeredByRider);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.CREATE_PROFILE);
        startSlideActivityForResult(intent, 376);
    }

    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        // Only non-empty credential parts overwrite the fields. Focus then goes to the password
        // field if it is empty, or else to the phone field if that is empty.
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getGivenName())) {
                firstNameField.setText(credential.getGivenName());
            }
            if (!TextUtils.isEmpty(credential.getFamilyName())) {
                lastNameField.setText(credential.getFamilyName());
            }
            if (!TextUtils.isEmpty(credential.getId())) {
                emailField.setText(credential.getId());
            }
            if (TextUtils.isEmpty(getFieldText(passwordField))) {
                requestFieldFocus(passwordField, 150L);
            } else if (TextUtils.isEmpty(getFieldText(phoneField))) {
                requestFieldFocus(phoneField, 150L);
            }
        } else {
            // With no credential, the name and email fields that onCreate disabled on an empty
            // form are enabled again, and first name takes focus.
            setFieldsEnabled(true, new EditText[]{firstNameField, lastNameField, emailField});
            requestFieldFocus(firstNameField, 150L);
        }
    }

    @Override
    protected int getNavigationIconResId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_signup;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getAnalyticsName() {
        // Screen name reported to the base activity's analytics.
        return "signup";
    }
}
