/*
 * Lets a rider add a new payment method or replace an existing card, then returns the saved result
 * to the caller. onCreate reads the intent extras, loads the available payment methods and shows
 * them in AvailablePaymentMethodsView; in edit mode only credit cards are kept. The view reports
 * choices back through onPaymentMethodSelected. Choosing a card or voucher wires its input
 * listeners and gates the save button, while other method types start saving at once. Saving turns
 * the entered data into a PaymentNonce through getPaymentMethodForInit, sends an add or modify
 * request, refreshes the stored account and finishes with RESULT_OK and the card response. The
 * failure paths restore the progress overlay and the save button's clickability.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;
import com.mparticle.MParticle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.events.payment.AddCcCameraResultEvent;
import via.rider.events.payment.AddPaymentCardClickEvent;
import via.rider.events.payment.AddPaymentCardEvent;
import via.rider.analytics.screen.ScreenName;
import via.rider.listeners.ResultCallback;
import via.rider.components.CustomTextView;
import via.rider.components.voucher.VoucherView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.AddPaymentMethodListener;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.frontend.entity.creditcard.PaymentRequest;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.ModifyPaymentCardRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.CreditCardResponse;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.util.Logger;
import via.rider.util.KeyboardUtils;
import via.rider.util.KeyboardStateUtils;
import via.rider.util.UiUtils;
import via.rider.util.CollectionUtils;
import via.rider.util.NetworkUtils;
import via.rider.util.DialogUtils;
import via.rider.util.Analytics;

import viavan.rider.R;

/**
 * Implements AddPaymentMethodListener so the payment-methods view can report selection changes.
 * The paymentMethods list, the active flag and helpers such as getPaymentMethodForInit,
 * showErrorDialog and addSubscription are inherited rather than declared here.
 */
public class EditPaymentMethodsActivity extends PaymentBaseActivity implements AddPaymentMethodListener {

    /**
     * Keys of the result intent built by setResultAndFinish: the saved card response, the card
     * that was being edited, an API error, and whether the save was an edit.
     */
    public static final String RESULT_EXTRA_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";
    public static final String RESULT_ORIGIN_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD";
    public static final String RESULT_EXTRA_ERROR = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR";
    public static final String RESULT_EXTRA_IS_EDIT = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";
    /**
     * The presence of this extra alone puts the screen into edit mode (isEditingCard). Its
     * PaymentMethodDetails id goes into nonce creation and the modify request.
     */
    public static final String EXTRA_CARD_TO_EDIT = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT";

    /**
     * Launch extras: a serialized AccountResponse for the rider's email and name, commuter-benefit
     * card BINs, the ScreenName reported in analytics (Billing when absent), the persona type, and
     * the profile id sent with new payment methods.
     */
    public static final String EXTRA_USER_PROFILE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE";
    public static final String EXTRA_CC_BINS = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
    public static final String EXTRA_PERSONA_TYPE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE";
    public static final String EXTRA_PROFILE_ID = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID";
    private CustomTextView toolbarTitle;
    private RelativeLayout bottomHint;
    AvailablePaymentMethodsView paymentMethodsView;
    private LinearLayout cardInfoContainer;
    private RelativeLayout progressLayout;
    private CustomTextView billingHelpText;
    private static final Logger LOG = Logger.getLogger(EditPaymentMethodsActivity.class);
    private ScreenName accessFromScreen;
    /**
     * Set only when a card or voucher becomes the active choice. onSaveBilling dereferences it, so
     * a save relies on such a selection having happened first.
     */
    private PaymentMethod selectedPaymentMethod;
    private PersonaType personaType;
    /**
     * Boxed so it stays null when the launch intent has no profile id; AddCreditCardRequest
     * receives it as-is.
     */
    private Long profileId;
    /**
     * Commuter-benefit BINs, taken from the intent or fetched from the server when the intent has
     * none. setupCardListeners passes them to the card view.
     */
    private List<String> ccBins;
    /**
     * Enables save only while the card view reports its fields as filled. It is attached while a
     * card is active and removed when a voucher is selected.
     */
    private CreditCardView.CardFilledListener cardFilledListener = new CreditCardView.CardFilledListener() {

        @Override
        public void onCardFilled(boolean isFilled) {
            paymentMethodsView.setSaveButtonEnabled(isFilled);
        }
    };

    /**
     * Any non-empty voucher code enables save. TextUtils treats null as empty, so a null code
     * disables it.
     */
    private ResultCallback<String> codeChangeListener = new ResultCallback<String>() {

        @Override
        public void onResult(String voucherCode) {
            if (TextUtils.isEmpty(voucherCode)) {
                paymentMethodsView.setSaveButtonEnabled(false);
            } else {
                paymentMethodsView.setSaveButtonEnabled(true);
            }
        }
    };

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_credit_card_info_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected String getTitleText() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    private List<String> getCcBins() {
        // Falls back to an empty list so onCreate can test isEmpty and then fetch the BINs from
        // the server.
        return getIntent().hasExtra(EXTRA_CC_BINS) ? getIntent().getStringArrayListExtra(EXTRA_CC_BINS) : new ArrayList<>();
    }

    private PaymentMethodDetails getCardToEdit() {
        // Returns null outside edit mode, so callers check for null before reading the id or
        // default flag.
        return getIntent().hasExtra(EXTRA_CARD_TO_EDIT) ? (PaymentMethodDetails) getIntent().getSerializableExtra(EXTRA_CARD_TO_EDIT) : null;
    }

    @Nullable
    private String getUserEmail() {
        // Walks account, rider account, profile and contact, and returns null if any link is
        // missing. The result is used as the email both when loading methods and when creating a
        // nonce.
        if (getAccountFromIntent() != null
                && getAccountFromIntent().getRiderAccount() != null
                && getAccountFromIntent().getRiderAccount().getRiderProfile() != null
                && getAccountFromIntent().getRiderAccount().getRiderProfile().getContact() != null) {
            return getAccountFromIntent().getRiderAccount().getRiderProfile().getContact().getEmail();
        }

        return null;
    }

    private AccountResponse getAccountFromIntent() {
        return getIntent().hasExtra(EXTRA_USER_PROFILE) ? (AccountResponse) getIntent().getSerializableExtra(EXTRA_USER_PROFILE) : null;
    }

    private boolean isEditingCard() {
        // Edit mode depends only on whether the extra is present, not on its value.
        return getIntent().hasExtra(EXTRA_CARD_TO_EDIT);
    }

    private void fetchCcBins() {
        // When offline, the fetch is skipped and ccBins keeps its current value; nothing retries
        // the fetch later.
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }
        new CommuterBenefitsRequest(getCredentials(), getCityId(), getGeocoder(),
                response -> {
                    // Copies the response list into a new ArrayList. A failure only logs and
                    // leaves ccBins unchanged.
                    ccBins = new ArrayList<>(response.getCBBins());
                },
                throwable -> {
                    LOG.log("fail to get ccbins");
                }
        ).send();
    }

    /**
     * Receives the load result started in onCreate: a list on success, or a null list together
     * with an error.
     */
    private void showPaymentMethods(@Nullable List<PaymentMethod> paymentMethodList, @Nullable Throwable error) {
        // Stored in the inherited list that the analytics events report as the methods on offer.
        paymentMethods = paymentMethodList;
        // An empty list is handled like a failure. The card area is hidden and the dialog is
        // generic when no error was given, or built from the error otherwise.
        if (CollectionUtils.isCollectionEmpty(paymentMethodList)) {
            cardInfoContainer.setVisibility(View.GONE);
            if (error == null) {
                DialogUtils.showDefaultErrorDialog(this);
            } else {
                showErrorDialog(error, null);
            }
        } else {
            paymentMethodsView.setPaymentMethods(paymentMethodList, this);
            cardInfoContainer.setVisibility(View.VISIBLE);
        }
        // Hides the overlay shown in onCreate in both branches.
        progressLayout.setVisibility(View.GONE);
    }

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarTitle = findViewById(R.id.edit_cc_toolbar_title);
        bottomHint = findViewById(R.id.rlEditCcBottomHint);
        bottomHint.setVisibility(View.VISIBLE);
        paymentMethodsView = findViewById(R.id.llPaymentMethods);
        cardInfoContainer = findViewById(R.id.rlCardInfoContainer);
        progressLayout = findViewById(R.id.progress_layout);
        billingHelpText = findViewById(R.id.billing_help_one);
        // Edit mode and add mode show different instructions.
        billingHelpText.setText(isEditingCard() ? R.string.enter_new_info : R.string.edit_cards_enter_payment_method);
        if (getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)) {
            accessFromScreen = (ScreenName) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN);
        } else {
            accessFromScreen = ScreenName.Billing;
        }
        if (getIntent().hasExtra(EXTRA_PERSONA_TYPE)) {
            personaType = (PersonaType) getIntent().getSerializableExtra(EXTRA_PERSONA_TYPE);
        }
        if (getIntent().hasExtra(EXTRA_PROFILE_ID)) {
            // The -1 default is never used here, because the read runs only when the extra is
            // present.
            profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1);
        }
        LOG.log("onCreate, profileId = " + profileId);

        // The overlay stays up until showPaymentMethods handles the load result.
        progressLayout.setVisibility(View.VISIBLE);

        EditPaymentMethodsActivity activity = this;
        // Flattens the list into single items and keeps every method in add mode but only credit
        // cards in edit mode. It then collects them back into one list and delivers the list or
        // the error on the main thread. The subscription goes through the inherited
        // addSubscription.
        addSubscription(getAvailablePaymentMethods(getUserEmail(), true)
                .toObservable()
                .flatMap(Observable::fromIterable)
                .filter(paymentMethod -> !isEditingCard() || PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType()))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((paymentMethodList, error) -> {
                    activity.showPaymentMethods(paymentMethodList, error);
                }));

        // Runs independently of the method load. The server is asked only when the intent gave no
        // BINs or a null list.
        ccBins = getCcBins();
        if (ccBins == null || ccBins.isEmpty()) {
            fetchCcBins();
        }
    }

    /**
     * Makes the button unclickable first so a second tap cannot start another save; saveCard's
     * failure paths make it clickable again. If the matching card or voucher view is missing,
     * nothing is saved and the button stays unclickable.
     */
    public void onSaveBilling(View v) {
        LOG.log("EditPaymentMethod: save payment method = " + selectedPaymentMethod.getPaymentMethodType().name());
        paymentMethodsView.setSaveButtonClickable(false);
        switch (selectedPaymentMethod.getPaymentMethodType()) {
            case CREDIT_CARD:
                CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
                if (creditCardView != null) {
                    // A card is saved through the edit path only when the screen was opened with a
                    // card to edit.
                    saveCard(isEditingCard(), selectedPaymentMethod, creditCardView.getCreditCard(), null, null);
                }
                break;
            case VOUCHER:
                VoucherView voucherView = paymentMethodsView.getVoucherView();
                if (voucherView != null) {
                    // Vouchers are always saved as new methods (isEditCard false).
                    saveCard(false, selectedPaymentMethod, null, null, voucherView.getVoucherCode());
                }
                break;
        }
    }

    /**
     * Validates card input, checks connectivity, then requests a PaymentNonce and routes it to
     * modifyPaymentCard or createPaymentMethod. Only credit cards are validated here; other types
     * go straight to nonce creation.
     */
    private void saveCard(boolean isEditCard, PaymentMethod paymentMethod, @Nullable CreditCardData creditCardData, String googleNonce, String voucher) {
        // A credit card is rejected when no data was read or its data fails isValid(). The button
        // is made clickable again so the rider can correct the card.
        if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType()) && (creditCardData == null || !creditCardData.isValid())) {
            paymentMethodsView.setSaveButtonClickable(true);
            DialogUtils.showMessageDialog(this, getResources().getString(R.string.error_invalid_credit_card));
        } else {
            if (!NetworkUtils.isNetworkConnected(this)) {
                // The button becomes clickable again only once the rider presses the dialog's
                // button.
                DialogUtils.showNoConnectionDialog(this, (dialog, which) -> paymentMethodsView.setSaveButtonClickable(true));
                return;
            }
            if (!isEditCard) {
                // Click analytics are logged only for new methods, not for edits.
                logBillingEvent(paymentMethod);
            }
            progressLayout.setVisibility(View.VISIBLE);
            // Besides the method and its inputs, this passes the edited card's id (null when
            // adding) and a PaymentRequest built from card data (null for non-card methods). It
            // also passes whether the method is generic.
            addSubscription(
                    getPaymentMethodForInit(
                            paymentMethod,
                            creditCardData,
                            voucher,
                            getUserEmail(),
                            true,
                            getCardToEdit() != null ? getCardToEdit().getId() : null,
                            creditCardData != null ? buildPaymentRequest(creditCardData) : null,
                            paymentMethod.isGenericPaymentMethod())
                            .observeOn(AndroidSchedulers.mainThread())

                            .subscribe(paymentNonce -> {
                                // In edit mode the nonce goes to the modify request, otherwise to
                                // the add request. Both paths end in fetchAccount.
                                if (isEditCard) {
                                    modifyPaymentCard(paymentMethod, paymentNonce);
                                } else {
                                    createPaymentMethod(paymentMethod, paymentNonce);
                                }
                            }, e -> {
                                // Rethrowing inside try lets the typed catch blocks choose the
                                // message. An unsupported method or an Adyen CheckoutException
                                // shows the payment error, and a NonceCreationException shows it
                                // only when it carries no error code. Any other throwable shows
                                // the server error.
                                try {
                                    LOG.error("saveCardInfo", e);
                                    throw e;
                                } catch (PaymentMethodNotSupportedException unsupportedException) {
                                    DialogUtils.showMessageDialog(EditPaymentMethodsActivity.this, getString(R.string.payment_error));
                                } catch (CheckoutException e1) {
                                    Analytics.logEvent("adyen_checkout_exception");
                                    DialogUtils.showMessageDialog(EditPaymentMethodsActivity.this, getString(R.string.payment_error));
                                } catch (NonceCreationException e2) {
                                    if (e2.getErrorCode() == null) {
                                        DialogUtils.showMessageDialog(EditPaymentMethodsActivity.this, getString(R.string.payment_error));
                                    }
                                } catch (Throwable throwable) {
                                    DialogUtils.showMessageDialog(EditPaymentMethodsActivity.this, getString(R.string.error_server));
                                }
                                // Whatever the error, the button and overlay are restored, and
                                // PayPal failures are tracked as well.
                                paymentMethodsView.setSaveButtonClickable(true);
                                progressLayout.setVisibility(View.GONE);
                                LOG.error("Failed to get payment method for init", e);
                                handlePaypalError(paymentMethod, e);
                            }));
        }
    }

    /**
     * Only PayPal failures are tracked. The action is onError when the exception has a cause and
     * onCanceled otherwise. The message is the nonce error code when present, else the exception
     * message. Example: a NonceCreationException with code 5 and no cause is tracked as onCanceled
     * with message "5".
     */
    private void handlePaypalError(PaymentMethod paymentMethod, Throwable e) {
        if (paymentMethod != null && PaymentMethodType.PAYPAL.equals(paymentMethod.getPaymentMethodType())) {
            Integer errorCode = null;
            if (e instanceof NonceCreationException) {
                NonceCreationException nonceCreationException = (NonceCreationException) e;
                if (nonceCreationException.getErrorCode() != null) {
                    errorCode = nonceCreationException.getErrorCode();
                }
            }
            trackPaymentEvent("", "", false, "Fail", paymentMethod, e.getCause() != null ? "onError" : "onCanceled", "paypal sdk", errorCode == null ? e.getMessage() : String.valueOf(errorCode));
        }
    }

    /**
     * Sends the new nonce for the card being edited. On success it tracks the event, restores the
     * UI and refreshes the account, then finishes with isEditCard true.
     */
    private void modifyPaymentCard(PaymentMethod paymentMethod, PaymentNonce nonce) {
        new ModifyPaymentCardRequest(getCredentials(),
                getCityId(),
                getGeocoder(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                nonce,
                response -> {
                    // The voucher code is reported only for voucher nonces, otherwise an empty
                    // string.
                    trackSuccessEvent(paymentMethod, "modifyPaymentCard", response.getCreditCard().getLastFourDigits(), response.getCreditCard().isCommuterBenefit(), "Success",
                            PaymentMethodType.VOUCHER.equals(nonce.getPaymentMethod()) ? nonce.getVoucherCode() : "");
                    paymentMethodsView.setSaveButtonClickable(true);
                    progressLayout.setVisibility(View.GONE);
                    fetchAccount(response, true);
                },
                throwable -> {
                    // Rethrown so the catch blocks can branch on type. A
                    // CannotUpdateCreditCardError shows the server's message text directly, and
                    // other API errors go through showErrorDialog. In both cases the dialog makes
                    // the button clickable again when the rider presses its button.
                    try {
                        throw throwable;
                    } catch (CannotUpdateCreditCardError e) {
                        paymentMethodsView.setSaveButtonClickable(true);
                        progressLayout.setVisibility(View.GONE);
                        DialogUtils.showMessageWithListener(this, throwable.getMessage(), (dialog, which) -> paymentMethodsView.setSaveButtonClickable(true));
                    } catch (APIError e) {
                        paymentMethodsView.setSaveButtonClickable(true);
                        progressLayout.setVisibility(View.GONE);
                        showErrorDialog(e, (dialog, which) -> paymentMethodsView.setSaveButtonClickable(true));
                    }
                }).send();
    }

    /**
     * Shared exit after a successful save: restores the UI and returns the card response with
     * RESULT_OK and no error.
     */
    private void finishWithCard(CreditCardResponse creditCardResponse, boolean isEditCard) {
        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        setResultAndFinish(RESULT_OK, creditCardResponse, isEditCard, null);
    }

    private void logBillingEvent(@NonNull PaymentMethod paymentMethod) {
        // Records the click with the full list on offer, the chosen method, the inherited active
        // flag (set by onCardScanned) and the screen the rider came from.
        EventTracker.track(new AddPaymentCardClickEvent("Billing", paymentMethods, paymentMethod, active, accessFromScreen));
    }

    /**
     * Hands input over to the voucher. The card's filled listener is removed so card edits no
     * longer toggle save. The voucher view then gets Enter/Done handling, the code-change listener
     * and the purchase-link handler.
     */
    private void setupVoucherListeners(PaymentMethod paymentMethod, @Nullable CreditCardView creditCardView, @Nullable VoucherView voucherView) {
        if (creditCardView != null) {
            creditCardView.setCardFilledListener(null);
        }
        if (voucherView != null) {
            voucherView.setOnEditorActionListener((v, actionId, event) -> {
                // Either a hardware Enter key or the keyboard's Done action triggers a save, but
                // only when the save button is already enabled. Returning true consumes the event,
                // so the keyboard's default action does not run.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (paymentMethodsView != null && paymentMethodsView.isSaveButtonEnabled()) {
                        saveCard(isEditingCard(), paymentMethod, null, null, voucherView.getVoucherCode());
                    }
                    return true;
                }
                return false;
            });

            voucherView.setCodeChangeListener(codeChangeListener);

            voucherView.setVoucherLinkClickListener(url -> {
                LOG.log("EditPaymentMethod: voucher link click");
                // Empty or null links are ignored.
                if (!TextUtils.isEmpty(url)) {
                    Analytics.logEventWithAttribute("purchase_voucher_link",
                            "purchase_link", url, MParticle.EventType.Transaction);
                    // The overlay covers the screen while the web view opens and is hidden again
                    // after 500 ms, whether or not the page has loaded.
                    progressLayout.setVisibility(View.VISIBLE);
                    KeyboardUtils.hideKeyboard(this);
                    startSlideActivity(new Intent(EditPaymentMethodsActivity.this, GenericWebViewActivity.class)
                            // Extras are like a 'HashMap'. You can put different values and retrieve by
                            // the key provided
                            .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url)
                            .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", voucherView.getPaymentMethodInfo() != null && !TextUtils.isEmpty(voucherView.getPaymentMethodInfo().getPurchaseLinkText()) ? voucherView.getPaymentMethodInfo().getPurchaseLinkText() : getString(R.string.app_name)));

                    UiUtils.postDelayed2(() -> {
                        progressLayout.setVisibility(View.GONE);
                    }, 500L);
                }
            });
        }
    }

    /**
     * Adds a new payment method for the profile id from the intent. The last four digits come from
     * the nonce's card details, or are empty for non-card nonces.
     */
    private void createPaymentMethod(PaymentMethod paymentMethod, PaymentNonce paymentNonce) {
        String lastFourDigits = paymentNonce.getCreditCardDetails() != null ? paymentNonce.getCreditCardDetails().getViewableCardDetails().getLastFourDigits() : "";
        new AddCreditCardRequest(getCredentials(), getCityId(), getGeocoder(), paymentNonce, profileId, response -> {

            trackPaymentEvent(PaymentMethodType.CREDIT_CARD.equals(paymentNonce.getPaymentMethod()) ? lastFourDigits : "",

                    PaymentMethodType.VOUCHER.equals(paymentNonce.getPaymentMethod()) ? paymentNonce.getVoucherCode() : "",
                    response.getCreditCard() != null && response.getCreditCard().isCommuterBenefit(),
                    "Success", paymentMethod, "onSuccess", "", "");
            // A successful add refreshes the account and finishes with isEditCard false.
            fetchAccount(response, false);
        }, error -> {
            // With no response card on failure, the commuter-benefit flag comes from the nonce's
            // card details. The frontend error text is tracked with source "server".
            trackPaymentEvent(PaymentMethodType.CREDIT_CARD.equals(paymentNonce.getPaymentMethod()) ? lastFourDigits : "",

                    PaymentMethodType.VOUCHER.equals(paymentNonce.getPaymentMethod()) ? paymentNonce.getVoucherCode() : "",
                    paymentNonce.getCreditCardDetails() != null && paymentNonce.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),
                    "Fail", paymentMethod, "onError", "server", error.getFrontendError());
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            showErrorDialog(error, null);
        }).send();
    }

    /**
     * Reloads the rider's account so the SettingsManager holds the updated payment state. A failed
     * reload is only logged, and the activity still finishes with the saved card because the save
     * itself already succeeded.
     */
    private void fetchAccount(CreditCardResponse creditCardResponse, boolean isEditCard) {
        new AccountRequest(getCredentials(), getCityId(), getGeocoder(), false, accountResponse -> {
            LOG.log("EditPaymentActivity: account received.");
            ViaRiderApplication.getInstance().getSettingsManager().setAccount(accountResponse);
            finishWithCard(creditCardResponse, isEditCard);
        }, throwable -> {
            LOG.error("EditPaymentActivity: can't get account.", throwable);
            finishWithCard(creditCardResponse, isEditCard);
        }).send();
    }

    /**
     * Builds the card payload for nonce creation. It holds the rider profile's name, the expiry as
     * text (or null), the card number and the security code. In edit mode it also carries the old
     * card's id and default flag.
     */
    private PaymentRequest buildPaymentRequest(@NonNull CreditCardData creditCardData) {
        return new PaymentRequest(getAccountFromIntent() != null ? getAccountFromIntent().getRiderAccount().getRiderProfile().getName() : null,
                creditCardData.hasExpiry() ? creditCardData.getExpiry().toString() : null,
                creditCardData.getCardNumber().getValue(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                getCardToEdit() != null ? getCardToEdit().isDefault() : false,
                creditCardData.getSecurityCode(),
                null,
                false, null);
    }

    /**
     * The card response takes precedence: the error extra is written only when there is no card.
     * The original card is attached whenever one was being edited, and the edit flag is always
     * set.
     */
    private void setResultAndFinish(int resultCode, CreditCardResponse creditCardResponse, boolean isEditCard, APIError error) {
        Intent intent = new Intent();
        if (creditCardResponse != null) {
            intent.putExtra(RESULT_EXTRA_CARD, creditCardResponse);
        } else if (error != null) {
            intent.putExtra(RESULT_EXTRA_ERROR, error);
        }
        if (getCardToEdit() != null) {
            intent.putExtra(RESULT_ORIGIN_CARD, getCardToEdit());
        }
        intent.putExtra(RESULT_EXTRA_IS_EDIT, isEditCard);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Wraps AddPaymentCardEvent with the "Billing" source, the methods on offer, the active flag
     * and the screen the rider came from. It always passes false as the first argument.
     */
    private void trackPaymentEvent(String lastFourDigits, String voucherCode, boolean isCB, String result, PaymentMethod method, String action, String errorSource, String errorMessage) {
        EventTracker.track(new AddPaymentCardEvent(false, isCB, result, action, errorSource, errorMessage, lastFourDigits, voucherCode, "Billing", paymentMethods, method, active, accessFromScreen));
    }

    private void trackSuccessEvent(PaymentMethod method, String action, String lastFourDigits, boolean isCB, String result, String voucherCode) {
        // Same event as trackPaymentEvent, with the action fixed to "onSuccess" and empty error
        // fields.
        EventTracker.track(new AddPaymentCardEvent(false, isCB, result, "onSuccess", "", "", lastFourDigits, voucherCode, "Billing", paymentMethods, method, active, accessFromScreen));
    }

    @Override
    protected void onCardScanned(CreditCard creditCard) {
        super.onCardScanned(creditCard);
        CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
        if (creditCardView != null) {
            active = true;
            creditCardView.setScannedCardResults(creditCard);
        }
        EventTracker.track(new AddCcCameraResultEvent(active));
    }

    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod, boolean active) {
        LOG.log("PaymentMethods: onPaymentMethodSelected: " + paymentMethod.getPaymentMethodType().name() + " isActive = " + active);
        // Read before any view changes, so the keyboard is hidden only if it was already open.
        boolean isKeyboardVisible = KeyboardStateUtils.isKeyboardVisible(this);
        if (active) {
            CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
            VoucherView voucherView = paymentMethodsView.getVoucherView();
            switch (paymentMethod.getPaymentMethodType()) {
                case CREDIT_CARD:
                    selectedPaymentMethod = paymentMethod;
                    if (creditCardView != null) {
                        creditCardView.activate();
                        // Save starts enabled only if the card already holds valid data, for
                        // example after the rider switches back from a voucher.
                        paymentMethodsView.setSaveButtonEnabled((creditCardView.getCreditCard().isValid()));
                        setupCardListeners(paymentMethod, creditCardView, voucherView);
                    }
                    break;
                case VOUCHER:
                    selectedPaymentMethod = paymentMethod;
                    if (voucherView != null) {
                        voucherView.activate();
                        // Same rule as codeChangeListener: a non-empty code enables save.
                        paymentMethodsView.setSaveButtonEnabled((!TextUtils.isEmpty(voucherView.getVoucherCode())));
                        setupVoucherListeners(paymentMethod, creditCardView, voucherView);
                    }
                    break;
                case GOOGLE_PAY:
                case CASH:

                case OPAL_PAY:
                case PAYPAL:
                case OPAL_CONNECT:
                    // These types have no input to collect, so nonce creation starts at once.
                    saveCard(false, paymentMethod, null, null, null);
                    break;
            }
        } else {
            if (isKeyboardVisible) {
                KeyboardUtils.hideKeyboard(this);
            }
            paymentMethodsView.setSaveButtonEnabled(false);
        }
    }

    /**
     * Counterpart of setupVoucherListeners. It stops voucher code changes from toggling save, then
     * wires the scan button, the commuter-benefit BINs, the filled listener and Enter/Done on the
     * CVV field.
     */
    private void setupCardListeners(PaymentMethod paymentMethod, @Nullable CreditCardView creditCardView, @Nullable VoucherView voucherView) {

        if (voucherView != null) {
            voucherView.setCodeChangeListener(null);
        }
        if (creditCardView != null) {
            creditCardView.setScanCardClickListener(v -> {
                scanCard();
            });

            // Uses ccBins as it stands at selection time, so BINs fetched later reach the view
            // only on a later selection.
            creditCardView.setCommuterBenefitBins(ccBins);
            creditCardView.setCardFilledListener(cardFilledListener);

            creditCardView.setOnEditListenerToCvv((v, actionId, event) -> {
                // Same Enter/Done rule as the voucher field, but here the card is saved in edit
                // mode when the screen was opened with a card to edit.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (paymentMethodsView != null && paymentMethodsView.isSaveButtonEnabled()) {

                        saveCard(isEditingCard(), paymentMethod, creditCardView.getCreditCard(), null, null);
                    }
                    return true;
                }
                return false;
            });
        }
    }

}
