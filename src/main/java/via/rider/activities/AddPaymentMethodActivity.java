/*
 * Runs the billing step of rider sign-up: it loads the payment methods the rider may use, lets
 * them pick one, fill in its details and tap save, or skip billing when that is allowed. Picking a
 * method wires listeners onto the credit card or voucher view and sets whether the save button is
 * enabled. Saving calls createAccount, which turns the method into a payment nonce through
 * PaymentBaseActivity and then runs CreateAccountTask on a background executor to send the account
 * request. The isSaving flag is shared across these steps: it is set while a request is pending,
 * blocks back navigation, and is cleared on every failure path. On success the credentials are
 * saved and MapActivity is opened as a fresh task.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;
import com.mparticle.MParticle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.card.payment.CreditCard;

import java.util.Collections;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.screen.ScreenName;
import via.rider.analytics.event.signup.PromocodeSubmissionClickEvent;
import via.rider.analytics.event.signup.SignUpRiderBillingInfoEvent;
import via.rider.events.payment.AddCcCameraResultEvent;
import via.rider.events.payment.AddPaymentCardClickEvent;
import via.rider.events.payment.AddPaymentCardEvent;
import via.rider.listeners.ResultCallback;
import via.rider.components.CustomTextView;
import via.rider.components.voucher.VoucherView;
import via.rider.components.payment.addpaymentmethod.AddPaymentMethodListener;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.creditcard.PaymentRequest;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.account.ExternalLoginDetails;
import via.rider.model.AccountInfoParcel;
import via.rider.model.ProposalDeeplink;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.util.CollectionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.UiUtils;

import viavan.rider.R;

/**
 * Acts both as the click listener for the skip and promo code buttons and as the listener that
 * AvailablePaymentMethodsView calls back when a method is chosen.
 */
public class AddPaymentMethodActivity extends PaymentBaseActivity implements View.OnClickListener, AddPaymentMethodListener {

    static final Logger LOG = Logger.getLogger(AddPaymentMethodActivity.class);

    UserPhotoRepository userPhotoRepository;

    UserHelpInfoRepository userHelpInfoRepository;

    CustomTextView skipButton;

    private LinearLayout promoCodeButtonLayout;

    private CustomTextView promoCodeText;

    private CustomTextView titleText;

    private CustomTextView bottomInfoText;

    private View screenInfoContainer;

    private View progressLayout;

    AvailablePaymentMethodsView paymentMethodsView;

    /**
     * Read from the intent in readIntentExtras; onCreate and the request builders use it without a
     * null check, so the launching intent must carry the account info extra.
     */
    AccountInfoParcel accountInfo;

    String welcomeMessage;

    String wavMessage;

    String wavAppWebUrl;

    String wavAppPackage;

    EmailVerificationAnnouncement emailVerificationAnnouncement;

    /**
     * Stays null when the intent has no such extra, so the signup request can tell "not given"
     * apart from false.
     */
    @Nullable
    private Boolean overrideSuspiciousEmail;

    private PhoneDetails phoneDetails;

    /**
     * Set by an intent extra, then replaced by whatever PromoCodeActivity returns; an empty value
     * is sent as null in the account request.
     */
    private String promoCode;
    private boolean promoCodeEnabled;
    private ScreenName signupFlow;
    /**
     * Updated only for CREDIT_CARD and VOUCHER picks, because the other types create the account
     * at once; a null value makes onCreateAccountClicked do nothing.
     */
    private PaymentMethod selectedPaymentMethod = null;
    /**
     * Package-private so CreateAccountTask can reset it after a failed request; while it is true,
     * back presses and toolbar navigation are ignored.
     */
    boolean isSaving = false;

    /**
     * Both callbacks receive this activity; configurePaymentViews and setVoucherAndCardListeners
     * attach them and detach them as the rider switches methods.
     */
    private CreditCardView.CardFilledListener cardFilledListener = new CardFilledCallback(this);
    private ResultCallback<String> codeChangeListener = new AddPaymentMethodCallback(this);

    // Enter or the IME "done" action saves the selected payment method if saving is enabled
    private TextView.OnEditorActionListener editorActionListener = (TextView v, int actionId, KeyEvent event) -> {
        // Because && binds tighter than ||, this matches either a non-null Enter key event or the
        // IME done action with no event at all.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            if (paymentMethodsView.isSaveButtonEnabled()) {
                onCreateAccountClicked(selectedPaymentMethod);
            }
            // The key is consumed even when saving is disabled, so Enter never falls through to
            // the default editor behavior.
            return true;
        }
        return false;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 matches the startSlideActivityForResult call in onClick; a cancelled
        // promo screen leaves the current code unchanged.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            promoCode = data.getStringExtra("PromoCodeActivity.PROMOCODE.EXTRA");
            EventTracker.track(new PromocodeSubmissionClickEvent(promoCode));
            // An empty result restores the plain "add promo code" label, so removing a code on
            // that screen clears it here as well.
            if (TextUtils.isEmpty(promoCode)) {
                promoCodeText.setText(R.string.add_payment_promo_code);
            } else {
                promoCodeText.setText(getString(R.string.promo_code_exist, promoCode));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkip:
                String eventMessage = "signup_skip_billing";
                Analytics.logEventOfType(eventMessage, MParticle.EventType.Transaction);
                // Skipping passes no payment method, so createAccount goes directly to
                // createAccountWithNonce with isSkip true and no nonce.
                createAccount(true, null, null, null, null);
                break;

            case R.id.billing_promo_code_btn:
                LOG.info("Signup: Add promo");
                Analytics.logEventOfType("promocode_link_click", MParticle.EventType.Transaction);
                Intent intent = new Intent(AddPaymentMethodActivity.this, PromoCodeActivity.class);
                // Passing the current code lets the promo screen start with it already filled in.
                if (!TextUtils.isEmpty(promoCode)) {
                    intent.putExtra("promo_code", promoCode);
                }
                startSlideActivityForResult(intent, 6);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recorded in every tracked payment event as the flow the rider is in.
        signupFlow = ScreenName.SignUp;

        ViaRiderApplication.getInstance().getSettingsManager().refresh();

        // Must run before accountInfo is first used a few lines below.
        readIntentExtras();

        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);
        paymentMethodsView = findViewById(R.id.llPaymentMethods);
        titleText = findViewById(R.id.tvAddPaymentMethodTitle);
        progressLayout = findViewById(R.id.rlProgressLayout);
        screenInfoContainer = findViewById(R.id.rlScreenInfoContainer);
        bottomInfoText = findViewById(R.id.addBillingBottomInfoText);
        bottomInfoText.setText(getBelowPmText());

        skipButton = findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        // The skip button is shown only when the account's billing type is OPTIONAL; for any other
        // type the rider must add a payment method.
        skipButton.setVisibility(BillingType.OPTIONAL.equals(accountInfo.getBillingType()) ?
                View.VISIBLE : View.GONE);

        promoCodeButtonLayout = findViewById(R.id.billing_promo_code_btn);
        promoCodeButtonLayout.setOnClickListener(this);
        promoCodeText = findViewById(R.id.promo_code_text);
        promoCodeEnabled = new ABTestingRepository(this).isABBooleanEnabled("show_promocode_in_signup");
        // INVISIBLE rather than GONE keeps the button's space in the layout when the A/B flag is
        // off.
        promoCodeButtonLayout.setVisibility(promoCodeEnabled ? View.VISIBLE : View.INVISIBLE);

        paymentMethodsView.setSaveButtonContentDescription(String.format(getString(R.string.talkback_cc_join_disabled),
                getString(R.string.talkback_card_number)));

        // Toolbar navigation closes the screen only while no account request is pending; onKeyDown
        // applies the same guard to the back key.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> {
                if (!isSaving) {
                    finish();
                }
            });
        }

        // Shows the label for a promo code that arrived as an intent extra before the rider opens
        // the promo screen.
        if (TextUtils.isEmpty(promoCode)) {
            promoCodeText.setText(R.string.add_payment_promo_code);
        } else {
            promoCodeText.setText(getString(R.string.promo_code_exist, promoCode));
        }

        // The progress overlay covers the screen until onPaymentMethodsLoaded runs, which hides it
        // whether loading succeeded or failed.
        setProgressVisible(true);
        // The subscription is registered with addSubscription, and its result is delivered on the
        // main thread because the callback updates views.
        addSubscription(getAvailablePaymentMethods(accountInfo.getFullName(), false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPaymentMethodsLoaded));

        findViewById(R.id.ivSignupBottomImage).setVisibility(FeatureFlags.SIGNUP_BOTTOM_IMAGE.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false while isSaving is true swallows the back key so the screen cannot close
        // during account creation; other keys keep the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && isSaving ? false : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item closes the screen without checking isSaving.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When stored credentials already exist and the device is online, the account has already
        // been created, so returning to this screen moves on to the map.
        if(credentialsRepository.getCredentials().isPresent() &&
                NetworkUtils.isNetworkConnected(getBaseContext())) {

            LOG.debug("Signup: onResume(), Start MapActivity");
            openMapActivity(welcomeMessage,wavMessage,wavAppWebUrl, wavAppPackage, emailVerificationAnnouncement);
        }
    }

    public void onSaveBilling(View v) {
        onCreateAccountClicked(selectedPaymentMethod);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Nullable
    private ExternalLoginDetails getExternalLoginDetails(){
        // Returns null when the intent has no external login details; the result is passed
        // directly into the account creation request.
        return (ExternalLoginDetails) this.getIntent().getSerializableExtra("external_login_details_extra");
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_add_payment_method;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }


    /**
     * An intent extra always wins; otherwise a list made up only of credit cards gets the
     * card-specific title and any other mix gets the generic header.
     */
    private String getAbovePmText(boolean oneTyPm) {
        boolean abovePmExtra = getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT");
        return abovePmExtra ?
                getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT") :
                oneTyPm ? getString(R.string.add_payment_cc) : getString(R.string.add_payment_header_text);
    }

    /**
     * Uses the caller's text below the payment methods when one is given, otherwise the default
     * bottom info string.
     */
    private String getBelowPmText() {
        boolean belowPmExtra = getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT");
        return belowPmExtra ?
                getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT") :
                getString(R.string.add_payment_bottom_info_text);
    }

    /**
     * Returns an empty list when the extra is absent, so the card view always receives a list.
     */
    private List<String> getCommuterBenefitBins() {
        boolean commuterBenefitExtra = getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS");
        return commuterBenefitExtra ?
                getIntent().getStringArrayListExtra("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS") :
                Collections.emptyList();
    }

    @Override
    protected int getHomeDescriptionRes() {
        return R.string.talkback_add_pm_go_back;
    }

    private void readIntentExtras() {
        // Each extra is read only when present, so a field keeps its prior value (null or the
        // default) when the launching intent leaves it out.
        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO")) {
            accountInfo = getIntent().getParcelableExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO");
        }

        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL")) {
            overrideSuspiciousEmail = getIntent().getBooleanExtra("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", false);
        }

        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {
            phoneDetails = (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        }

        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE")) {
            promoCode = getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE");
        }
    }

    /**
     * Sends the click event with the loaded method list, the chosen method and the inherited
     * active flag, which onCardScanned sets once a card has been scanned.
     */
    private void trackPaymentMethod(@NonNull PaymentMethod pm) {
        EventTracker.track(new AddPaymentCardClickEvent("signup",
                paymentMethods,
                pm,
                active,
                signupFlow));
    }

    private void setVoucherAndCardListeners(@Nullable CreditCardView creditCardView,
            @Nullable final VoucherView voucherView) {
        // Detaching the card-filled listener stops card edits from changing the save button while
        // the voucher is the selected method.
        if (creditCardView != null) {
            creditCardView.setCardFilledListener(null);
        }

        if (voucherView != null) {
            // Enter or done in the voucher field saves, and code changes go to codeChangeListener.
            voucherView.setOnEditorActionListener(editorActionListener);
            voucherView.setCodeChangeListener(codeChangeListener);
            // The listener receives the purchase link; an empty link is ignored and nothing is
            // logged.
            voucherView.setVoucherLinkClickListener(s -> {
                LOG.debug("Signup: voucher link click");
                if (!TextUtils.isEmpty(s)) {
                    Analytics.logEventWithAttribute("purchase_voucher_link",
                            "purchase_link", s, MParticle.EventType.Transaction);
                    // The progress overlay is shown before the web page opens; the delayed task
                    // below hides it again.
                    setProgressVisible(true);
                    KeyboardUtils.hideKeyboard(this);
                    startSlideActivity(new Intent(AddPaymentMethodActivity.this,
                            GenericWebViewActivity.class) {{
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", s);
                        // The page title is the method's purchase link text, or the app name when
                        // there is no method info or its link text is empty.
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                                voucherView.getPaymentMethodInfo() == null ||
                                        TextUtils.isEmpty(voucherView.getPaymentMethodInfo()
                                                .getPurchaseLinkText()) ?
                                        getString(R.string.app_name) :
                                        voucherView.getPaymentMethodInfo().getPurchaseLinkText());
                    }});

                    // hide the progress shortly after the web page is opened
                    UiUtils.postDelayed2(() -> setProgressVisible(false), 500L);
                }
            });
        }
    }

    /**
     * Gets either the loaded list or the load error; the list is kept in the inherited
     * paymentMethods field because tracking events read it later.
     */
    private void onPaymentMethodsLoaded(@NonNull List<PaymentMethod> paymentMethods, Throwable e) {
        this.paymentMethods = paymentMethods;
        screenInfoContainer.setVisibility(View.VISIBLE);
        setProgressVisible(false);
        // With no methods the title and list are hidden; a failure without an error shows a
        // generic dialog, and an error shows a dialog whose button goes back.
        if (CollectionUtils.isCollectionEmpty(paymentMethods)) {
            titleText.setVisibility(View.GONE);
            paymentMethodsView.setVisibility(View.GONE);
            if (e == null) {
                DialogUtils.showGenericErrorDialog(this);
            } else {
                showErrorDialog(e, (d, which) -> onBackPressed());
            }
        } else {
            // Maps the in-memory list synchronously, so blockingGet returns at once without
            // waiting on another thread.
            List<PaymentMethodType> paymentMethodTypes = Observable.fromIterable(paymentMethods)
                    .map(PaymentMethod::getPaymentMethodType)
                    .toList()
                    .blockingGet();

            // For example, types [CREDIT_CARD, CREDIT_CARD] give true and the card title, while
            // [CREDIT_CARD, VOUCHER] give false and the generic header.
            final boolean oneTyPm = CollectionUtils.containsOnly(paymentMethodTypes,
                    PaymentMethodType.CREDIT_CARD);

            titleText.setText(getAbovePmText(oneTyPm));

            // The views are filled before they are made visible, and this activity is passed in as
            // the listener that receives onPaymentMethodSelected.
            paymentMethodsView.setPaymentMethods(paymentMethods, this);
            titleText.setVisibility(View.VISIBLE);
            paymentMethodsView.setVisibility(View.VISIBLE);

            EventTracker.track(new SignUpRiderBillingInfoEvent(this.promoCodeEnabled,
                    this.accountInfo.getBillingType(), paymentMethods));
        }
    }

    /**
     * The email subscription choice is sent only when its feature flag is active, defaulting to
     * false if the extra is missing; otherwise it is null.
     */
    protected SignupRequest createSignupRequest(String fullName, String countryCode, PhoneDetails details) {
        return new SignupRequest(
                fullName,
                countryCode,
                details,
                FeatureFlags.EMAIL_SUBSCRIPTION.isActive() ? getIntent().getBooleanExtra("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", false) : null,
                this.overrideSuspiciousEmail);
    }

    // AddPaymentMethodListener interface
    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod, boolean isActive) {
        LOG.debug("PaymentMethods: onPaymentMethodSelected: " + paymentMethod.getPaymentMethodType().name() + " isActive = " + isActive);
        // The keyboard state is read first so the keyboard is hidden only when it is already
        // showing.
        boolean keyboardVisible = KeyboardVisibilityUtils.isKeyboardVisible(AddPaymentMethodActivity.this);
        // An inactive selection, and any type not listed below, disables saving and sets the
        // disabled talkback text.
        if (isActive) {
            CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
            VoucherView voucherView = paymentMethodsView.getVoucherView();

            switch (paymentMethod.getPaymentMethodType()) {
                case CREDIT_CARD:
                    selectedPaymentMethod = paymentMethod;
                    if (creditCardView != null) {
                        creditCardView.activate();
                        // Saving starts out enabled only if the card already holds valid data;
                        // later edits reach cardFilledListener through configurePaymentViews.
                        paymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
                        configurePaymentViews(creditCardView, voucherView);
                    }
                    break;

                case VOUCHER:
                    selectedPaymentMethod = paymentMethod;
                    if (voucherView != null) {
                        voucherView.activate();
                        // Saving starts out enabled only for a non-empty voucher code, for example
                        // "" disables it and "ABC" enables it.
                        paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherView.getVoucherCode()));
                        setVoucherAndCardListeners(creditCardView, voucherView);
                    }
                    break;

                // These types need no form to fill in, so picking one tracks the click and starts
                // account creation at once, without the save button.
                case GOOGLE_PAY:
                case OPAL_PAY:
                case CASH:
                case PAYPAL:
                case OPAL_CONNECT:
                    trackPaymentMethod(paymentMethod);
                    createAccount(false, paymentMethod, null, null, null);
                    break;

                default:
                    if (keyboardVisible) {
                        KeyboardUtils.hideKeyboard(AddPaymentMethodActivity.this);
                    }
                    paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
                    paymentMethodsView.setSaveButtonEnabled(false);
                    break;
            }
        } else {
            // Deselecting a method always leaves saving disabled until another method is picked.
            if (keyboardVisible) {
                KeyboardUtils.hideKeyboard(AddPaymentMethodActivity.this);
            }

            paymentMethodsView.setSaveButtonEnabled(false);
            paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
        }
    }

    private void handlePaypalError(boolean isSkip, PaymentMethod paymentMethod, Throwable error) {
        // Only PayPal failures are reported here; errors for any other type return without
        // tracking.
        if (PaymentMethodType.PAYPAL.equals(paymentMethod.getPaymentMethodType())) {
            NonceCreationException nonceException;
            Integer errorCode;
            // A NonceCreationException with a code reports that code, for example code 42 gives
            // the detail "42"; any other error reports its message instead.
            if (error instanceof NonceCreationException
                    && (nonceException = (NonceCreationException) error).getErrorCode() != null) {
                errorCode = nonceException.getErrorCode();
            } else {
                errorCode = null;
            }
            // An error with a cause is labeled "onError" and one without a cause "onCanceled",
            // both under the "paypal sdk" failure code.
            trackSignupResult(isSkip, "", "", false, "fail", paymentMethod,
                    error.getCause() != null ? "onError" : "onCanceled", "paypal sdk",
                    errorCode == null ? error.getMessage() : String.valueOf(errorCode));
        }
    }

    private void configurePaymentViews(@Nullable CreditCardView creditCardView,
            @Nullable VoucherView voucherView) {
        // Detaching the voucher code listener is the card-side mirror of
        // setVoucherAndCardListeners, so only the selected method drives the save button.
        if (voucherView != null) {
            voucherView.setCodeChangeListener(null);
        }

        if (creditCardView != null) {
            creditCardView.setScanCardClickListener(v -> scanCard());
            // The card view receives the commuter benefit BIN list from the intent, or an empty
            // list when none is given.
            creditCardView.setCommuterBenefitBins(getCommuterBenefitBins());
            creditCardView.setOnEditListenerToCvv(editorActionListener);
            creditCardView.setCardFilledListener(cardFilledListener);
        }
    }

    protected void setProgressVisible(boolean state) {
        progressLayout.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * A null method, for example when nothing has been picked yet, does nothing; types other than
     * card and voucher are handled at selection instead.
     */
    public void onCreateAccountClicked(PaymentMethod paymentMethod) {
        if (paymentMethod != null) {
            trackPaymentMethod(paymentMethod);
            LOG.debug("Signup: create account with payment method = " + paymentMethod.getPaymentMethodType().name());
            switch (paymentMethod.getPaymentMethodType()) {
                case CREDIT_CARD: {
                    CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
                    // The card is checked again at save time; invalid or missing card data shows
                    // an error dialog and no request starts.
                    if (creditCardView != null && creditCardView.getCreditCard() != null &&
                            creditCardView.getCreditCard().isValid()) {
                        createAccount(false, paymentMethod, null, creditCardView.getCreditCard(), null);
                    } else {
                        DialogUtils.showErrorDialog(AddPaymentMethodActivity.this,
                                getString(R.string.error_invalid_credit_card));
                        Analytics.logEvent("Credit card is not valid.");
                    }
                    break;
                }

                case VOUCHER: {
                    VoucherView voucherView = paymentMethodsView.getVoucherView();
                    // The voucher code is passed as typed, and saving depends on the earlier check
                    // that the code is not empty.
                    if (voucherView != null) {
                        createAccount(false, paymentMethod, null, null, voucherView.getVoucherCode());
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    private void createAccount(boolean isSkip, PaymentMethod paymentMethod,
            @Nullable String commuterBenefitsPlanId,
            @Nullable CreditCardData creditCardData,
            @Nullable String voucherId) {
        // Offline, no state is changed and a no-connection dialog is shown; its button makes the
        // save button clickable again.
        if (NetworkUtils.isNetworkConnected(this)) {
            Analytics.logEvent("Credit card is valid.");
            // The save button becomes non-clickable and isSaving is set before any request, so a
            // second tap or a back press cannot start a duplicate sign-up.
            paymentMethodsView.setSaveButtonClickable(false);
            KeyboardUtils.hideKeyboard(this);
            isSaving = true;
            setProgressVisible(true);

            if (!TextUtils.isEmpty(promoCode)) {
                // Logs the redeem event only when a promo code is present; the event type is
                // passed as it stands.
                Analytics.logAldabexEvent(c.d.a.a.d.g_2.TAP, "REDEEM_PROMOTION");
            }

            // A null payment method means billing was skipped, so no nonce is needed and account
            // creation starts directly.
            if (paymentMethod != null) {
                PaymentRequest paymentRequest = null;
                // Only card data needs a PaymentRequest; vouchers and methods without a form pass
                // null.
                if (creditCardData != null) {
                    paymentRequest = buildPaymentRequest(creditCardData);
                }

                // PaymentBaseActivity resolves the method into a nonce off the main thread, and
                // the results are handled on the main thread because both paths update views.
                addSubscription(getPaymentMethodForInit(paymentMethod,
                        creditCardData,
                        voucherId,
                        accountInfo.getFullName(),
                        false,
                        null,
                        paymentRequest,
                        paymentMethod.isGenericPaymentMethod())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(nonce -> createAccountWithNonce(false,
                                nonce,
                                paymentMethod,
                                commuterBenefitsPlanId,
                                creditCardData,
                                voucherId),
                        config -> {
                            // Rethrowing the error lets the catch clauses pick the dialog by
                            // exception type; Throwable last catches everything else as a server
                            // error.
                            try {
                                LOG.debug("createAccount", config);
                                throw config;
                            } catch (PaymentMethodNotSupportedException exception) {
                                DialogUtils.showErrorDialog(AddPaymentMethodActivity.this,
                                        getString(R.string.payment_error));
                            } catch (CheckoutException exception) {
                                Analytics.logEvent("adyen_checkout_exception");
                                DialogUtils.showErrorDialog(AddPaymentMethodActivity.this,
                                        getString(R.string.payment_error));
                            } catch (NonceCreationException exception) {
                                // A NonceCreationException carrying an error code shows no dialog
                                // here; that code is reported through handlePaypalError below.
                                if (exception.getErrorCode() == null) {
                                    DialogUtils.showErrorDialog(AddPaymentMethodActivity.this,
                                            getString(R.string.payment_error));
                                }
                            } catch (Throwable throwable) {
                                DialogUtils.showErrorDialog(AddPaymentMethodActivity.this,
                                        getString(R.string.error_server));
                            }

                            // Every failure, whatever its type, clears isSaving, hides progress
                            // and re-enables the save button so the rider can try again.
                            LOG.debug("Signup: Adding PM failed: ", config);
                            isSaving = false;
                            setProgressVisible(false);
                            handlePaypalError(isSkip, paymentMethod, config);
                            paymentMethodsView.setSaveButtonClickable(true);
                        }));
            } else {
                // The skip path has no nonce, method, card or voucher; CreateAccountTask builds
                // the request with a null nonce.
                createAccountWithNonce(true, null, null, null, null, null);
            }
        } else {
            DialogUtils.showNoConnectionDialog(this,
                    ((dialog, which) -> paymentMethodsView.setSaveButtonClickable(true)));
        }
    }

    private void createAccountWithNonce(boolean isSkip, PaymentNonce paymentNonce,
            PaymentMethod paymentMethod,
            @Nullable String commuterBenefitsPlanId,
            @Nullable CreditCardData creditCardData,
            @Nullable String voucherId) {
        // The network call runs on the shared background executor rather than the main thread; the
        // task keeps a reference to this activity for its callbacks.
        BackgroundExecutor.getInstance().execute(new CreateAccountTask(AddPaymentMethodActivity.this,
                paymentNonce,
                isSkip,
                voucherId,
                creditCardData,
                paymentMethod));
    }

    @NonNull
    private PaymentRequest buildPaymentRequest(@NonNull CreditCardData creditCardData) {
        // The billing address comes from the account info lines entered earlier in sign-up, with
        // the third address field left null.
        AddressInfo addressInfo = new AddressInfo(accountInfo.getAddressLine1(), accountInfo.getAddressLine2(), null);

        // Packs the card number as a string, the formatted expiry date and the CVV, with the other
        // optional fields null or false.
        return new PaymentRequest(addressInfo,
                creditCardData.getExpiryDate().getFormatted(),
                creditCardData.getCardNumber().toString(),
                null,
                false,
                creditCardData.getCvv(),
                null,
                false, null);
    }

    /**
     * Brings together the address, signup details, password, promo code, nonce and any external
     * login into one request; the nonce is null on the skip path.
     */
    private AccountCreationRequest buildAccountCreationRequest(PaymentNonce nonce) {
        AddressInfo addressInfo = new AddressInfo(accountInfo.getAddressLine1(), accountInfo.getAddressLine2(), null);
        return new AccountCreationRequest(addressInfo,
                createSignupRequest(accountInfo.getFullName(), accountInfo.getCountryCode(), phoneDetails),
                accountInfo.getPassword(),
                null,
                null,
                TextUtils.isEmpty(promoCode) ? null : promoCode,
                nonce,
                getExternalLoginDetails());
    }

    private void openMapActivity(String welcomeMessage,
                                 String wavMessage,
                                 String wavAppWebUrl,
                                 String wavAppPackage,
                                 EmailVerificationAnnouncement wavEmailVerificationAnnouncement) {
        final Intent intent = new Intent(AddPaymentMethodActivity.this, MapActivity.class);
        // NEW_TASK with CLEAR_TASK removes the sign-up screens from the back stack, so back from
        // the map cannot return to billing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each message extra is added only when it has content, so MapActivity can treat a missing
        // extra as having nothing to show.
        if (!TextUtils.isEmpty(welcomeMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }

        if (!TextUtils.isEmpty(wavAppWebUrl)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);
        }

        if (!TextUtils.isEmpty(wavAppPackage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if (wavEmailVerificationAnnouncement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", wavEmailVerificationAnnouncement);
        }

        // Tells MapActivity that it is opened right after sign-up.
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);

        // getCurrentLocation() must be non-null here.
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());

        // A proposal deep link that started sign-up is passed on so the map can handle it after
        // the account exists.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        startSlideActivity(intent);
        // Hides the overlay that createAccount showed while the request was running.
        setProgressVisible(false);
    }

    @Override
    protected void onCardScanned(CreditCard scannedCard) {
        super.onCardScanned(scannedCard);
        CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
        if (creditCardView != null) {
            active =  true; // credit card was scanned
            creditCardView.setScannedCardResults(scannedCard);
        }

        // The camera result is tracked even when the card view is missing; in that case active
        // keeps its earlier value.
        EventTracker.track(new AddCcCameraResultEvent(active));
    }

    /**
     * Every sign-up result event is tagged with the "signup" source, the loaded methods, the scan
     * flag and the flow, so callers pass only the fields that vary.
     */
    final void trackSignupResult(boolean isSkip,
            String failureException,
            String invalidFields,
            boolean scannedCard,
            String createAccountResult,
            PaymentMethod pm,
            String exceptionType,
            String failureCode, String failureDetails) {

        EventTracker.track(new AddPaymentCardEvent(isSkip, scannedCard, createAccountResult,
                exceptionType, failureCode, failureDetails, failureException, invalidFields,
                "signup",
                paymentMethods,
                pm,
                active,
                signupFlow));
    }

    /**
     * Creates the account with the method's nonce (none when skipped), keeps the new credentials and
     * opens the map. A failure reports the result, shows the error and unlocks the save button.
     */
    static class CreateAccountTask implements Runnable {
        /**
         * The voucher ID and card data given to the constructor are not kept; only these fields
         * are used to build and report the request.
         */
        private final AddPaymentMethodActivity activity;
        private final PaymentNonce nonce;
        private final boolean isSkip;
        private final PaymentMethod paymentMethod;

        CreateAccountTask(AddPaymentMethodActivity activity, PaymentNonce nonce, boolean isSkip,
                          @Nullable String voucherId, @Nullable CreditCardData creditCardData,
                          PaymentMethod paymentMethod) {
            this.activity = activity;
            this.nonce = nonce;
            this.isSkip = isSkip;
            this.paymentMethod = paymentMethod;
        }

        @Override
        public void run() {
            // The request is built when the task runs, from the activity's current promo code,
            // account info and location, together with its geocoder and city ID.
            new CreateAccountRequest(activity.buildAccountCreationRequest(nonce), activity.getGeocoder(),
                    activity.getCityId(), activity.getCurrentLocation(), response -> {
                // Saving the credentials first also lets onResume send the rider to the map if the
                // activity comes back to the front later.
                activity.credentialsRepository.saveCredentials(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken());
                activity.trackSignupResult(isSkip, null, null, activity.active, "success", paymentMethod, null, null, null);
                // The WAV message passed on is the response's message for WAV when it is
                // non-empty, otherwise its WAV message.
                activity.openMapActivity(response.getMessage(),
                        TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(),
                        response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement());
            }, error -> {
                // A failure is tracked with the error's class name as its type, then the same
                // state resets as in createAccount let the rider retry.
                activity.trackSignupResult(isSkip, error.getMessage(), null, activity.active, "failure", paymentMethod,
                        error.getClass().getSimpleName(), null, null);
                activity.isSaving = false;
                activity.setProgressVisible(false);
                activity.paymentMethodsView.setSaveButtonClickable(true);
                activity.showErrorDialog(error, null);
            }).send();
        }
    }
}
