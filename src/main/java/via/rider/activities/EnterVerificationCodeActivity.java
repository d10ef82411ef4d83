/*
 * Lets a rider enter the phone verification code sent during sign-up or a phone-number edit, then
 * sends the rider onward once the code is accepted. onCreate shows the target number and starts a
 * 30-second countdown that disables the resend and call options; a resend or call request fetches
 * a new code and restarts the countdown. A complete code, or the next button, goes through
 * submitVerificationCode. In fake-verification mode that checks a fixed code; otherwise it sends a
 * VerifyCodeRequest, which may detour through WebVerificationActivity. onPhoneVerified then
 * branches on the VerificationFlow extra: sign-up continues to payment setup or resumes the flow
 * in the background, while an edit sends the new number and returns a result to the caller.
 */
package via.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.events.payment.AddPaymentCardEvent;
import via.rider.analytics.event.signup.SmsVerificationRequestEvent;
import via.rider.analytics.event.signup.SmsVerificationResultEvent;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.verification.InputCodeView;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.verification.WebViewState;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.frontend.request.UpdatePhoneNumberRequest;
import via.rider.frontend.request.VerifyCodeRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.response.UpdatePhoneResponse;
import via.rider.frontend.response.WebViewResponse;
import via.rider.model.VerificationFlow;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.FontUtils;
import via.rider.util.LocaleUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.StringUtils;

import viavan.rider.R;

/**
 * Serves as the click listener for next, resend and call, and as the code listener of
 * InputCodeView; every user action ends in submitVerificationCode or requestNewCode.
 */
public class EnterVerificationCodeActivity extends BaseToolbarActivity implements View.OnClickListener, InputCodeView.CodeEnteredListener {

    static final Logger log = Logger.forClass(EnterVerificationCodeActivity.class);

    /**
     * Extra holding the sign-up AccountCreationRequest; in this class it is read only to fill the
     * support message in buildVerifyEmailMessage.
     */
    private static final String EXTRA_RIDER_INFO_FOR_INIT =
            "via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT";

    /**
     * Extra holding the BillingType; any value other than NONE sends a new sign-up to the
     * payment-method screen after verification.
     */
    private static final String EXTRA_BILLING_TYPE =
            "via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE";

    /**
     * Extra holding the VerificationFlow, which picks the onPhoneVerified branch, the analytics
     * labels and the support message. When it is absent the flow is null: analytics report it as
     * sign-up, but onPhoneVerified takes neither branch.
     */
    private static final String EXTRA_VERIFICATION_FLOW =
            "via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW";

    /**
     * Extra holding the PhoneUpdateRequest that updatePhoneNumber sends in the edit flow; without
     * it the edit flow stops after the success analytics event.
     */
    private static final String EXTRA_UPDATED_RIDER_INFO =
            "via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO";

    /**
     * Matched in onActivityResult to recognise the return from the web verification step.
     */
    private static final int REQUEST_CODE_FOR_VERIFICATION = 50;

    /**
     * Request code for the storage permission asked for before the verification error dialog is
     * shown.
     */
    private static final int REQUEST_CODE_STORAGE = 2;

    /**
     * Bundle key under which verificationType survives activity recreation.
     */
    private static final String STORED_PHONE_VERIFICATION_TYPE = "verification_type";

    /**
     * Also serves as an in-flight flag: submitVerificationCode sends no new request while this
     * overlay is visible.
     */
    private RelativeLayout progressLayout;
    private InputCodeView inputCodeView;
    private CustomTextView phoneNumberHeader;
    private CustomTextView btnNext;
    CustomTextView timerText;
    LinearLayout resendCodeLayout;
    LinearLayout giveCallLayout;
    private CountDownTimer timer;
    /** Set when the web verification's result has come back. */
    boolean resultReceived;
    UserPhotoRepository photoRepository;
    UserHelpInfoRepository helpInfoRepository;

    /**
     * Channel chosen in the last requestNewCode call; it is saved and restored with the instance
     * state and stays null until a first request.
     */
    private VerificationType verificationType;
    private PermissionHelper permissionHandler = new PermissionHelper();
    /**
     * Reported with each code result event; it starts from the launching intent's
     * triggered_by_rider extra and becomes true after a successful new-code request.
     */
    private boolean triggeredByRider;

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_verification_code;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    /**
     * Null when the launching intent carries no billing type.
     */
    @Nullable
    private BillingType getBillingType(){
        return (BillingType) getIntent().getSerializableExtra(EXTRA_BILLING_TYPE);
    }

    /**
     * E.164 form of the number, or an empty string when no phone details were passed.
     */
    private String getPhoneNumber() {
        PhoneDetails details = getPhoneDetails();
        return details != null ? details.getE164Format() : "";
    }

    /**
     * Reads the details stored under the CreditCardActivity-prefixed key; returns null when that
     * extra is missing, and callers check for that before sending requests.
     */
    private PhoneDetails getPhoneDetails() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") ?
                (PhoneDetails) getIntent().getSerializableExtra(
                        "via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") : null;
    }

    /**
     * Null when no sign-up data was passed, so callers must check before reading names or email.
     */
    AccountCreationRequest getRiderInfoForInit(){
        if(getIntent().hasExtra(EXTRA_RIDER_INFO_FOR_INIT)) {
            return (AccountCreationRequest) getIntent().getSerializableExtra(EXTRA_RIDER_INFO_FOR_INIT);
        }
        return null;
    }

    private VerificationFlow getVerificationFlow(){
        if(getIntent().hasExtra(EXTRA_VERIFICATION_FLOW)) {
            return (VerificationFlow) getIntent().getSerializableExtra(EXTRA_VERIFICATION_FLOW);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoRepository = new UserPhotoRepository(this);
        helpInfoRepository = new UserHelpInfoRepository(this);
        progressLayout = findViewById(R.id.progress_layout);
        phoneNumberHeader = findViewById(R.id.tvPhoneNumberHeader);
        timerText = findViewById(R.id.tvTimerText);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        inputCodeView = findViewById(R.id.inputCodeView);
        inputCodeView.setCodeEnteredListener(this);
        // Clears any leftover digits before the first entry.
        inputCodeView.reset();
        resendCodeLayout = findViewById(R.id.llResendCode);
        // Resend starts disabled and call starts enabled, but the startTimer call below disables
        // both for the first countdown.
        resendCodeLayout.setEnabled(false);
        resendCodeLayout.setOnClickListener(this);
        giveCallLayout = findViewById(R.id.llGiveCall);
        giveCallLayout.setEnabled(true);
        giveCallLayout.setOnClickListener(this);
        findViewById(R.id.ivBottom).setVisibility(FeatureFlags.showBottomIcon.isEnabled() ? View.VISIBLE : View.GONE);

        setPhoneNumberText(getPhoneNumber());
        // Starts a 30000 ms countdown that ticks every 1000 ms, with both request options disabled
        // while it runs.
        startTimer(30000L);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) { // check if bundle exists, to avoid crashes
                // Defaults to false when the extra is absent, so code results count as not
                // rider-requested until a resend succeeds.
                triggeredByRider = bundle.getBoolean("triggered_by_rider", false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to the helper so that the callback given in showPhoneVerificationError runs
        // once the storage permission answer arrives.
        permissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value can be null when no new code was ever requested, because
        // onSaveInstanceState stores the field as it is.
        if (savedInstanceState.containsKey(STORED_PHONE_VERIFICATION_TYPE)) {
            verificationType = (VerificationType) savedInstanceState.getSerializable(STORED_PHONE_VERIFICATION_TYPE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(STORED_PHONE_VERIFICATION_TYPE, verificationType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Disables both request options, then starts a VerificationCountdownTimer bound to this
     * activity; delay is the total duration in milliseconds and ticks come every 1000 ms.
     */
    private void startTimer(final long delay) {
        log.debug("SMSVerification: startProgress()");
        giveCallLayout.setEnabled(false);
        resendCodeLayout.setEnabled(false);
        timer = new VerificationCountdownTimer(this, delay, 1000);
        timer.start();
        timerText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Next submits the typed code; the resend and call rows both go to requestNewCode and
        // differ only in the channel passed.
        switch (v.getId()) {
            case R.id.btnNext:
                log.debug("SMSVerification: click next btn");
                submitVerificationCode();
                break;
            case R.id.llResendCode:
                log.debug("SMSVerification: click on resend code btn");
                requestNewCode(VerificationType.SMS);
                break;
            case R.id.llGiveCall:
                log.debug("SMSVerification: click on give a call btn");
                requestNewCode(VerificationType.CALL);
                break;
        }
    }

    @Override
    public void onCodeValidityChanged(String code, boolean isValid) {
        // A valid code is submitted at once without waiting for the next button; an invalid code
        // only disables the button.
        btnNext.setEnabled(isValid);
        if (isValid) {
            submitVerificationCode();
        }
    }

    /**
     * Sends the new phone details in the edit flow. On success the returned profile goes to the
     * analytics and identity helpers (one of them only under the riderProfileSync flag) and is
     * stored locally if it changed. The server message, plus any announcement, then goes back to
     * the caller with RESULT_OK and the screen finishes with the overlay still up. On error the
     * overlay is hidden and an error dialog is shown.
     */
    private void updatePhoneNumber(PhoneUpdateRequest updatedRiderInfo){
        setProgressVisible(true);
        new UpdatePhoneNumberRequest(
                getCredentials(),
                getCityId(),
                updatedRiderInfo,
                getGeocoder(),
                (UpdatePhoneResponse response) -> {
                    log.debug("SMSVerification: phone number updated");
                    updateLeanplumUserAttributes(response.getRiderProfile());
                    if (FeatureFlags.riderProfileSync.isEnabled()) {
                        setZendeskIdentity(response.getRiderProfile());
                    }
                    saveUserInfoToMParticle(response.getRiderProfile());
                    saveUserInfoIfChanged(response.getRiderProfile());
                    Intent intent = new Intent();
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
                    if(response.getAnnouncement() != null) {
                        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }, (error) -> {
                    log.debug("SMSVerification: phone number was not updated");
                    setProgressVisible(false);
                    showErrorDialog(error, null);
                }).send();
    }

    public void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPhoneNumberText(String phoneNumber) {
        log.debug("SMSVerification: setPhoneNumber: " + phoneNumber);
        // In right-to-left locales the leading plus sign moves to the end, e.g. +15551234567
        // becomes 15551234567+, keeping the same length so the span offsets below still line up.
        if (LocaleUtils.isRightToLeft(getBaseContext())) {
            phoneNumber = phoneNumber.substring(1).concat("+");
        }
        String phoneHeaderText = getString(R.string.enter_code_header_text, phoneNumber);
        SpannableStringBuilder siteText = new SpannableStringBuilder(phoneHeaderText);
        final Typeface regularFont = FontUtils.getTypeface(this, R.string.typeface_regular);
        // Offsets assume the number is followed by exactly one final character of the header.
        // Example: a 7-character prefix, a 12-character number and a closing period give length
        // 20, so regular covers 0 to 7 and medium covers 7 to 19, exactly the number.
        siteText.setSpan(new CustomTypefaceSpan(regularFont), 0, phoneHeaderText.length() - phoneNumber.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final Typeface mediumFont = FontUtils.getTypeface(this, R.string.typeface_medium);
        siteText.setSpan(new CustomTypefaceSpan(mediumFont), phoneHeaderText.length() - phoneNumber.length() - 1, phoneHeaderText.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        phoneNumberHeader.setText(siteText);
    }

    private void submitVerificationCode() {
        // Offline, nothing is sent and the typed code stays in place.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNetworkErrorDialog(this, null);
            return;
        }

        PhoneDetails details = getPhoneDetails();

        // Fake mode accepts only 1234 and marks the number verified locally with no server call;
        // any other code shows an error and clears the entry. Without phone details nothing
        // happens.
        if (appSettings.isFakeVerification()) {
            log.debug("SMSVerification: fake verification mechanism");
            if (details != null) {
                String code = inputCodeView.getCode();
                if (code.equals("1234")) {
                    ViaRiderApplication.getInstance().getVerifiedPhones().markPhoneVerified(details.getE164Format());
                    onPhoneVerified(details);
                } else {
                    DialogUtils.showErrorDialog(this, getString(R.string.verify_phone_fake_error_msg), (dialog, which) -> resetCodeEntry());
                }
            }
        }
        else if (progressLayout.getVisibility() != View.VISIBLE && details != null) {
            // Reached only when no request is already in flight and phone details exist; the
            // overlay stays up until a callback decides the next step.
            setProgressVisible(true);
            // Credentials are passed as null when none are stored.
            new VerifyCodeRequest(
                    credentialsRepository.getCredentials().orElse(null),
                    details.getE164Format(),
                    details.getCountryPhoneCode(),
                    inputCodeView.getCode(),
                    getCityId(),
                    getGeocoder(),
                    response -> {
                        if(response.isSuccess()) {
                            // The number is marked verified before any web step, so it stays
                            // marked even if that step is later cancelled.
                            ViaRiderApplication.getInstance().getVerifiedPhones()
                                    .markPhoneVerified(details.getE164Format());

                            // Only a web view state with both env and stage non-empty triggers the
                            // web step; otherwise the code result is handled directly. In both
                            // cases the overlay stays visible until the chosen method hides it.
                            if (response.getWebViewState() != null &&
                                    !TextUtils.isEmpty(response.getWebViewState().getEnv()) &&
                                    !TextUtils.isEmpty(response.getWebViewState().getStage())) {
                                handleWebVerification(response, details);
                            } else {
                                handleVerifyCodeResponse(response, details);
                            }
                        }
                        else {
                            setProgressVisible(false);
                            DialogUtils.showErrorDialog(this,
                                    getString(R.string.enter_code_default_error),
                                    (dialog,which) -> resetCodeEntry());
                        }
                    },
                    error -> {
                        // The failure event is tracked for every error type before the dialog is
                        // chosen, while the typed code is still present.
                        sendCodeVerifiedEvent(false);
                        log.debug("SMSVerification: code not verified");
                        setProgressVisible(false);
                        // General errors lead to the storage-permission prompt and the support
                        // dialog. User errors close the screen when isIllegalPhone is true,
                        // treating null as false, and otherwise clear the entry. Any other error
                        // just clears the entry.
                        if (error instanceof PhoneVerificationGeneralError) {
                            showPhoneVerificationError(details, error);
                        } else if (error instanceof PhoneVerificationUserError) {
                            showErrorDialog(error, (dialog, which) -> {
                                // an illegal phone number closes the activity
                                if (((PhoneVerificationUserError) error).isIllegalPhone() != null &&
                                        ((PhoneVerificationUserError) error).isIllegalPhone()) {
                                    finish();
                                } else {
                                    resetCodeEntry();
                                }
                            });
                        } else {
                            showErrorDialog(error, (dialog, which) -> resetCodeEntry());
                        }
                    }
            ).send();
        }
    }

    /**
     * Clears the digits and disables next; the next valid code enables it again through
     * onCodeValidityChanged.
     */
    final void resetCodeEntry() {
        inputCodeView.clear();
        btnNext.setEnabled(false);
    }

    private void requestNewCode(VerificationType verificationType) {
        // Stored before the network check, so even an offline attempt changes the value saved in
        // instance state.
        this.verificationType = verificationType;

        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNetworkErrorDialog(this, null);
            return;
        }

        PhoneDetails details = getPhoneDetails();

        // Fake mode sends nothing and only clears the entry and restarts the 30-second countdown.
        if (appSettings.isFakeVerification()) {
            log.debug("SMSVerification: fake verification mechanism");
            resetCodeEntry();
            startTimer(30000L);
        }
        else if (details != null) {
            setProgressVisible(true);

            new RequestCodeRequest(
                    credentialsRepository.getCredentials().orElse(null),
                    details.getE164Format(),
                    details.getCountryPhoneCode(),
                    verificationType,
                    getCityId(),
                    getGeocoder(),
                    response -> {
                        log.debug("SMSVerification: request new code response received");
                        // The entry is cleared on every response, successful or not, but the
                        // countdown restarts only on success.
                        resetCodeEntry();
                        setProgressVisible(false);
                        if (response.isSuccess()) {
                            // Later verification results are reported as rider-requested from here
                            // on.
                            triggeredByRider = true;
                            // Any flow other than EDIT_PROFILE, including a missing one, is
                            // labelled signup.
                            EventTracker.track(new SmsVerificationRequestEvent(true,
                                    verificationType,
                                    VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) ?
                                            "edit_phone" : "signup"));
                            startTimer(30000L);
                        }
                    },
                    error -> {
                        log.debug("SMSVerification: request new code error received");
                        setProgressVisible(false);
                        // Unlike the verify path, a user error that is not an illegal phone only
                        // dismisses the dialog and leaves the entry as it is.
                        if (error instanceof PhoneVerificationGeneralError) {
                            showPhoneVerificationError(details, error);
                        } else if (error instanceof PhoneVerificationUserError) {
                            showErrorDialog(error, ((dialog, which) -> {
                                // an illegal phone number closes the activity
                                if (((PhoneVerificationUserError) error).isIllegalPhone() != null &&
                                        ((PhoneVerificationUserError) error).isIllegalPhone()) {
                                    finish();
                                }
                            }));
                        } else {
                            showErrorDialog(error,(dialog, which) -> resetCodeEntry());
                        }
                    }
            ).send();
        }
    }

    /**
     * Asks for storage write permission with a prompt about logs, then shows the verification
     * error dialog whether or not it was granted, passing the outcome along. The cast is valid
     * because both callers pass only PhoneVerificationGeneralError instances, after an instanceof
     * check.
     */
    private void showPhoneVerificationError(PhoneDetails details, APIError error) {
        permissionHandler.askAndRequestPermission(this, getString(R.string.permission_storage_prompt_for_logs),
                REQUEST_CODE_STORAGE,
                isWriteExternalGranted -> DialogUtils.showVerificationErrorDialog(this,
                        buildVerifyEmailMessage(details.getE164Format()),
                        (PhoneVerificationGeneralError) error,
                        new PhoneVerificationErrorListener(this),
                        (dialog, which) -> resetCodeEntry(),
                        isWriteExternalGranted),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Carries the code currently typed, the triggeredByRider flag and the flow, so it must run
     * before resetCodeEntry clears the digits.
     */
    private void sendCodeVerifiedEvent(boolean isVerified) {
        EventTracker.track(new SmsVerificationResultEvent(isVerified,
                triggeredByRider, getVerificationFlow(), inputCodeView.getCode()));
    }

    void setTimerText(long seconds) {
        log.debug("SMSVerification: setTimerText: " + seconds);
        String strSeconds = String.valueOf(seconds);
        String timerId = getString(R.string.enter_code_timer_text, strSeconds);
        SpannableStringBuilder siteText = new SpannableStringBuilder(timerId);
        final Typeface regularFont = FontUtils.getTypeface(this, R.string.typeface_light);
        // Three spans are set: light from the start, medium over the first occurrence of the
        // seconds digits as found by indexOf, and regular from one character past the digits to
        // the second-to-last character. The end of the light span is computed from the text
        // length, not from the position of the digits.
        siteText.setSpan(new CustomTypefaceSpan(regularFont), 0, timerId.length() - String.valueOf(seconds).length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final Typeface mediumFont = FontUtils.getTypeface(this, R.string.typeface_medium);
        siteText.setSpan(new CustomTypefaceSpan(mediumFont), timerId.indexOf(strSeconds), timerId.indexOf(strSeconds) + strSeconds.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        siteText.setSpan(new CustomTypefaceSpan(regularFont), timerId.indexOf(strSeconds) + strSeconds.length() + 1, timerId.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        timerText.setText(siteText);
    }

    /**
     * Registered just before WebVerificationActivity starts and unregistered in onActivityResult
     * or when this activity is destroyed, so there is one registration per launch.
     */
    private BroadcastReceiver webVerificationReceiver = new VerificationResultReceiver(this);

    /**
     * Fetches the web page details for the env and stage in the verify response, together with
     * device info. Both the page URL and the success redirect URL must be non-empty. In that case
     * the result receiver is registered before WebVerificationActivity starts, so a broadcast sent
     * during the web step finds it, and the page opens for a result with the verify response and
     * phone details. Missing URLs show a server error without clearing the entry; a request error
     * clears it once the dialog is answered.
     */
    private void handleWebVerification(@NonNull WebViewResponse phoneVerificationResponse,
                                       @NonNull PhoneDetails phoneDetails) {
        WebViewState webViewState = phoneVerificationResponse.getWebViewState();
        new WebVerificationDetailsRequest(getGeocoder(),
                webViewState.getEnv(),
                getCityId(),
                webViewState.getStage(),
                DeviceInfoUtils.getDeviceInfo(this),
                webVerificationData -> {
                    setProgressVisible(false);
                    if (!TextUtils.isEmpty(webVerificationData.getUrl()) &&
                            !TextUtils.isEmpty(webVerificationData.getSuccessRedirectUrl())) {
                        log.debug("VerificationResponse: opening web verification page");
                        WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);
                        // Extras are set in an instance initializer of an anonymous Intent
                        // subclass.
                        Intent intent = new Intent(this, WebVerificationActivity.class) {
                            {
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationData.getUrl());
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationData.getTitle());
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationData.getSuccessRedirectUrl());
                                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", phoneVerificationResponse);
                                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails);
                                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                            }
                        };
                        startSlideActivityForResult(intent, REQUEST_CODE_FOR_VERIFICATION);
                    } else {
                        log.warn("VerificationResponse: no URLs specified");
                        DialogUtils.showErrorDialog(this, getString(R.string.error_server));
                    }
                },
                error -> {
                    setProgressVisible(false);
                    showErrorDialog(error,(dialog, which) -> resetCodeEntry());
                }
        ).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_FOR_VERIFICATION) {
            // Unregisters as soon as the web step returns, whatever its result code.
            WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);

            // A cancelled web step closes this screen too.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);
        super.onDestroy();
    }

    /**
     * Tracks a success event before testing isSuccess. submitVerificationCode calls this only with
     * a successful response, so on that path the error branch is not taken and the overlay stays
     * up while onPhoneVerified continues.
     */
    void handleVerifyCodeResponse(@NonNull WebViewResponse phoneVerificationResponse,
                                          @NonNull PhoneDetails phoneDetails) {
        sendCodeVerifiedEvent(true);
        log.debug("SMSVerification: code verified");

        if (phoneVerificationResponse.isSuccess()) {
            onPhoneVerified(phoneDetails);
        } else {
            setProgressVisible(false);
            DialogUtils.showErrorDialog(this,
                    getString(R.string.enter_code_default_error),
                    (dialog,which) -> resetCodeEntry());
        }
    }

    private void onPhoneVerified(PhoneDetails details) {
        // The origin is edit_phone for EDIT_PROFILE and signup for every other flow, including
        // none.
        Analytics.logAttributeEvent("phone_verification_success",
                "verification_origin",
                VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) ? "edit_phone" : "signup");
        // Sign-up goes to payment setup when a billing type other than NONE was passed, and
        // otherwise resumes the flow directly. The edit branch runs only with the updated-info
        // extra; any other case stops here with the overlay unchanged.
        if (VerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())) {
            if (getBillingType() != null && !getBillingType().equals(BillingType.NONE)) {
                goToAddPaymentMethod();
            } else {
                proceedAfterVerification();
            }
        }else if (VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) &&
                getIntent().hasExtra(EXTRA_UPDATED_RIDER_INFO)) {
            updatePhoneNumber(
                    (PhoneUpdateRequest) getIntent().getSerializableExtra(EXTRA_UPDATED_RIDER_INFO)
            );
        }
    }

    private void proceedAfterVerification() {
        if (NetworkUtils.isNetworkConnected(this)) {
            // ResumeFlowCallback runs on the shared background executor. Offline, only the network
            // dialog is shown and the overlay stays as it was.
            BackgroundExecutor.getInstance().execute(new ResumeFlowCallback(this));
        } else {
            DialogUtils.showNetworkErrorDialog(this, null);
        }
    }

    private void goToAddPaymentMethod() {
        // Copies every extra of this intent, so the payment screen receives whichever phone
        // details, flow, billing type and sign-up data were passed here; this screen then finishes
        // so back does not return to it.
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(getIntent());
        startSlideActivity(intent);
        finish();
    }

    final void openMapActivity(String welcomeDescription,
                               String wavMessage,
                               String wavAppWebUrl,
                               String wavAppPackage,
                               EmailVerificationAnnouncement emailAnnouncement) {
        Intent mapActivityIntent = new Intent(this, MapActivity.class);
        // Clears the whole task so the map becomes the new root. Optional messages and the email
        // announcement are added only when non-empty or non-null; the after-signup flag and the
        // current location are always set.
        mapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(welcomeDescription)) {
            mapActivityIntent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeDescription);
        }
        if(!TextUtils.isEmpty(wavMessage)){
            mapActivityIntent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavAppWebUrl)) {
            mapActivityIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);
        }
        if (!TextUtils.isEmpty(wavAppPackage)) {
            mapActivityIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if(emailAnnouncement !=  null){
            mapActivityIntent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA",
                    emailAnnouncement);
        }
        mapActivityIntent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        mapActivityIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT",
                getCurrentLocation().getLat());
        mapActivityIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG",
                getCurrentLocation().getLng());
        startSlideActivity(mapActivityIntent);
    }

    /**
     * Sign-up with rider data fills the template with name, phone, email, app version name and
     * code, and city. Edit fills it with the Base64 of the credentials id, or of the localized
     * unknown text when no credentials exist. A sign-up without rider data, or any other flow,
     * yields an empty message.
     */
    private String buildVerifyEmailMessage(@NonNull String phoneNumber) {
        AccountCreationRequest requestForInit = getRiderInfoForInit();
        if(VerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && requestForInit != null) {
            return getString(
                    R.string.verify_phone_email_signup,
                    requestForInit.getPersonName().getFirstName(),
                    requestForInit.getPersonName().getLastName(),
                    phoneNumber,
                    requestForInit.getContactDetails().getEmail(),
                    DeviceInfoFactory.getVersionName(this),
                    DeviceInfoFactory.getVersionCode(this),
                    getCityId());
        } else if(VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())){
            Credentials credentials = credentialsRepository.getCredentials().orElse(null);
            return getString(
                    R.string.verify_phone_email_edit,
                    StringUtils.base64Encode(credentials != null ? credentials.getId(): getString(R.string.unknown)),
                    phoneNumber,
                    DeviceInfoFactory.getVersionName(this),
                    DeviceInfoFactory.getVersionCode(this),
                    getCityId());
        } else {
        return "";
        }
    }

    final void sendSignupEvent(String riderId,
                                 boolean isPromoCodeValid,
                                 String promoCode,
                                 PaymentMethodType paymentMethodType,
                                 String paymentToken,
                                 String cardLastDigits,
                                 String cardExpiryDate) {
        // Tracks a payment-card event labelled signup on the Billing screen with the given rider,
        // promo and card fields; the remaining constructor arguments are fixed values.
        EventTracker.track(new AddPaymentCardEvent(
                false,
                isPromoCodeValid,
                promoCode,
                paymentToken,
                cardLastDigits,
                cardExpiryDate,
                "",
                riderId,
                "signup",
                null,
                null,
                false,
                ScreenName.Billing));
    }
}
