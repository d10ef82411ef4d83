/*
 * Runs the ride credit screen. Once the location client connects or fails, it fetches the account
 * and shows either a no-options balance view or the balance, purchase option list and auto refill
 * controls. Tapping an option asks for confirmation, creates a payment nonce and sends a purchase;
 * its listeners log analytics, store the returned account and refresh the balance. Tapping the
 * auto refill checkbox flips it at once, sends the request (with a nonce only when enabling) and
 * flips it back on any error. The purchasePending and autoRefillEnabled flags and the visible
 * progress layout decide which taps are ignored.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.a.a.d.g_2;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.ServiceArea;
import via.rider.ViaRiderApplication;
import via.rider.adapters.PurchaseOptionsAdapter;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.balance.AccountBalance;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.AutoRefillRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.model.FailureInvestigation;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.repository.RideCounterRepository;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.FontUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.UiUtils;
import viavan.rider.R;

/**
 * Screen that lets the user purchase ride credit and manage credit auto refill.
 */
public class RideCreditActivity extends BaseActivity implements View.OnClickListener, PurchaseOptionsAdapter.OnPurchaseOptionSelectedListener {

    private static final Logger LOG = Logger.getLogger(RideCreditActivity.class);

    private CheckableImageView autoRefillCheckbox;
    private RelativeLayout progressLayout;

    private CustomTextView remainingCreditText;
    private CustomTextView rideCreditBalanceText;
    private CustomTextView autoRefillHeader;
    private CustomTextView autoRefillHelpText;
    /**
     * Confirmation text shown before enabling auto refill on a low balance. It comes from the buy
     * rides info in the account response and stays null until then, so before that no confirmation
     * is asked.
     */
    private String autoRefillConfirmationText;

    private View topDivider;
    private RelativeLayout noOptionsHolder;
    private ImageView referFriendsIcon;

    /**
     * Set by updateBalance. Together with a non-empty confirmation text, it makes enabling auto
     * refill ask the user first.
     */
    private Boolean lowBalance = false;
    /**
     * True from the tap on a purchase option until the dialog is cancelled or the nonce or
     * purchase request finishes. While true, further option taps are ignored.
     */
    private Boolean purchasePending = false;
    private RecyclerView purchaseOptionsList;
    private PurchaseOptionsAdapter purchaseOptionsAdapter;
    private View autoRefillLayout;
    private View multiCurrencyInfo;
    private RelativeLayout rideCreditContainer;
    private CustomLinkerBar openViaPassBar;
    /**
     * True only while the current profile is personal, set in onPersonaChanged and when the
     * account arrives. When false, taps on purchase options and on the auto refill checkbox are
     * ignored.
     */
    private boolean autoRefillEnabled = true;
    private TextView profilesInfoText;

    /**
     * After a successful purchase it receives the new credit balance and has its
     * balance-goes-to-zero shown flag cleared.
     */
    private RideCounterRepository rideCounterRepository;

    @Override
    public int getLayoutResId() {
        return R.layout.ride_credit_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    protected ScreenName getTrackingScreen() {
        return ScreenName.RideCredit;
    }

    @Override
    protected String getTitleText() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    protected boolean isNotAutoRenewScreen() {
        return true;
    }

    /**
     * onCreate: Creates the Ride Credit View
     *
     * @param savedInstanceState : Bundle with saved state if it's re-creating from scratch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar may lack the refer-friends icon, so both lookups are null-checked. The
        // icon's image and visibility come from feature flags, and its taps reach onClick.
        if (toolbarLayout != null) {
            referFriendsIcon = toolbarLayout.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(FeatureFlags.ReferFriends.getIconRes());
                referFriendsIcon.setVisibility(FeatureFlags.RideCreditScreen.isReferFriendsVisible(getRiderConfigurationRepository()) ? View.VISIBLE : View.GONE);
                referFriendsIcon.setOnClickListener(this);
            }
        }

        rideCounterRepository = new RideCounterRepository(this);

        // default empty state
        noOptionsHolder = findViewById(R.id.rlRideCreditNoOptionsHolder);
        noOptionsHolder.setVisibility(View.GONE);
        topDivider = findViewById(R.id.topDivider);

        progressLayout = findViewById(R.id.progress_layout);
        rideCreditContainer = findViewById(R.id.ride_credit_screen_container);
        purchaseOptionsList = findViewById(R.id.purchase_options_list);
        purchaseOptionsList.setHasFixedSize(true);
        purchaseOptionsList.setLayoutManager(new LinearLayoutManager(this));
        autoRefillLayout = findViewById(R.id.llAutorefill);

        autoRefillCheckbox = findViewById(R.id.billing_auto_refill);
        autoRefillCheckbox.setOnClickListener(this);

        autoRefillHelpText = findViewById(R.id.auto_refill_help_1);
        autoRefillHeader = findViewById(R.id.auto_refill_header);
        multiCurrencyInfo = findViewById(R.id.ivMulticurrencyInfo);
        remainingCreditText = findViewById(R.id.tvRemainingCreditText);
        rideCreditBalanceText = findViewById(R.id.ride_credit_balance);
        profilesInfoText = findViewById(R.id.tvProfilesInfo);

        // Shows the empty-balance placeholder until an account response replaces it.
        rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        updateBalanceLabel();

        // When offline, the screen closes once the dialog is answered. The early return leaves
        // openViaPassBar unassigned, which is why setLinkerBarVisibility checks it for null.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> finish());
            return;
        }
        String textForOpenViaPassHint = ViaRiderApplication.getInstance().getSettingsManager().getSubscriptionBrandName();
        openViaPassBar = findViewById(R.id.open_via_pass);
        openViaPassBar.setAnswerHint(getString(R.string.ride_credit_suggestion_hint_link_bar, textForOpenViaPassHint));
        openViaPassBar.setOnClickListener(view -> {openActivity(new Intent(this, ViaPassActivity.class)); applyForwardTransition();});
        if(!FeatureFlags.RideCreditScreen.isViaPassEnabled()){
            setLinkerBarVisibility(View.GONE);
        } else {
            setLinkerBarVisibility(View.VISIBLE);
        }
        // The spinner stays up until the account request, started from the api-client callbacks
        // below, reports back.
        progressLayout.setVisibility(View.VISIBLE);

        // Applies persona-based enabling and colours right away from the cached current profile,
        // before any account data arrives.
        PersonaInfo accountData = AccountUtils.getCurrentProfile();
        if (accountData != null) {
            onPersonaChanged(accountData.getPersonaType());
        }
    }

    protected void onKeepAliveChanged(boolean keepAlive) {
        topDivider.setVisibility(keepAlive ? View.VISIBLE : View.GONE);
    }

    /**
     * Null-safe because onCreate can return before the bar is looked up.
     */
    private void setLinkerBarVisibility(int visibility) {
        if (openViaPassBar != null) {
            openViaPassBar.setVisibility(visibility);
        }
    }

    private void fetchAccount(FailureInvestigation failureInvestigation) {
        // Shows the spinner, then requests the account. AccountResponseListener fills the screen
        // and BalanceErrorListener handles failures, and both hide the spinner again. The failure
        // investigation tags which connection callback started the request.
        progressLayout.setVisibility(View.VISIBLE);
        new AccountRequest(getAuthInfo(), getCityId(),
                getClientDetails(), false,
                new AccountResponseListener(), new BalanceErrorListener())
                .setFailureInvestigation(failureInvestigation)
                .send();
    }

    private int getGrantedAmountInDollars(CreditPurchaseOption purchaseOption) {
        // Integer division drops the cents, so 1999 cents gives 19. Callers check the granted
        // amount for null first.
        return purchaseOption.getAmountGrantedInCents() / 100;
    }

    private void showNoOptionsBalance(AccountBalance accountBalance) {
        // Swaps the regular credit container for the no-options layout and fills its balance text,
        // a city-specific illustration and a promo codes button.
        CustomTextView noOptionsRemainingText = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
        CustomTextView noOptionsBalanceText = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
        LinearLayout goToPromoCodesBtn = noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);
        ResizableImageView bottomIllustation = noOptionsHolder.findViewById(R.id.ivBottomIllustration);

        CustomTextView promoNoCreditsManual = findViewById(R.id.tvRideCreditComingSoon);
        promoNoCreditsManual.setVisibility(FeatureFlags.RideCreditScreen.isComingSoonVisible() ?View.VISIBLE:View.GONE);

        // London and Amsterdam each have their own illustration, and every other city uses the
        // generic one.
        if (getCityId() == ServiceArea.City.LONDON) {
            bottomIllustation.setImageResource(R.drawable.ic_bottom_illustration_london);
        } else if (getCityId() == ServiceArea.City.AMSTERDAM) {
            bottomIllustation.setImageResource(R.drawable.ic_bottom_illustration_amsterdam);
        } else {
            bottomIllustation.setImageResource(R.drawable.ic_bottom_illustration_generic);
        }

        noOptionsRemainingText.setText(AccountUtils.hasMultipleProfiles() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
        // TextUtils.isEmpty also covers null, so a missing balance string falls back to the
        // empty-balance placeholder. Otherwise the string is trimmed before formatting.
        if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            noOptionsBalanceText.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            noOptionsBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        goToPromoCodesBtn.setOnClickListener(view -> {
            openActivity(new Intent(this, PromoCodesActivity.class));
        });

        this.rideCreditContainer.setVisibility(View.GONE);
        this.noOptionsHolder.setVisibility(View.VISIBLE);
    }

    /**
     * onPurchaseOptionSelected: Called when the user taps on one of the credit purchase options.  Presents confirmation Alert and initiates purchase if confirmed.
     *
     * @param purchaseOption : the selected purchase option
     */
    @Override
    public void onPurchaseOptionSelected(CreditPurchaseOption purchaseOption) {
        // Ignores the tap while another purchase is in flight or when the profile is not personal.
        if (purchasePending || !autoRefillEnabled) {
            return;
        }

        // Set before the dialog opens, so a second tap during confirmation is ignored. Every exit
        // path below must clear it again.
        purchasePending = true;
        DialogUtils.showConfirmationDialog(
                this,
                purchaseOption.getOptionConfirmation(),
                getString(R.string.confirm),
                (dialog, which) -> {
                    // The network is checked only on confirm. Being offline clears the pending
                    // flag so the user can pick again.
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        DialogUtils.showNoConnectionDialog(this, null);
                        purchasePending = false;
                        return;
                    }

                    progressLayout.setVisibility(View.VISIBLE);
                    // The nonce is requested for the option's price and currency, not for the
                    // amount of credit granted.
                    PaymentNonceRequest paymentNonceRequest = new PaymentNonceRequest(purchaseOption.getAmountToPayInCents(), purchaseOption.getCurrency(), false, true);
                    // An empty nonce result still submits the purchase, with null payment info.
                    addSubscription(
                            createPaymentNonce(paymentNonceRequest, RequestReason.PURCHASE_CREDIT, String.valueOf(purchaseOption.getId()))
                                    .subscribe(nonce -> submitPurchase(purchaseOption, nonce.orElse(null)),
                                            throwable -> {
                                                LOG.error("Unable to generate nonce");
                                                // An error dialog appears unless the failure is a
                                                // NonceCreationException that carries an error code.
                                                // In every case the spinner hides and the pending
                                                // flag clears, so another option can be chosen.
                                                if (throwable != null && !(throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getErrorCode() != null)) {
                                                    DialogUtils.showMessageDialog(this, getString(R.string.gpay_regular_error));
                                                }
                                                progressLayout.setVisibility(View.GONE);
                                                purchasePending = false;
                                            }));
                },
                getString(R.string.cancel),
                (dialog, which) -> purchasePending = false,
                false);
    }

    private void submitPurchase(@NonNull CreditPurchaseOption purchaseOption, @Nullable PaymentInfo paymentInfo) {
        // Sends the option id narrowed to int. Both listeners keep the option so they can log its
        // price and credit value.
        new MakePurchaseRequest(
                  getAuthInfo(), getCityId(),
                purchaseOption.getId().intValue(), null,
                  getClientDetails(), paymentInfo,
                new PurchaseResponseListener(purchaseOption),
                new PurchaseErrorListener(purchaseOption)).send();
    }

    private class BalanceErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // Hides the spinner and resets the balance label before picking a dialog.
            progressLayout.setVisibility(View.GONE);
            updateBalanceLabel();
            // Rethrowing lets the catch clauses dispatch on the error's runtime type. A TException
            // closes the screen once its dialog is answered, and any other APIError only shows the
            // message.
            try {
                throw error;
            } catch (TException te) {
                showError(error, (dialog, which) -> RideCreditActivity.this.finish());
            } catch (APIError ae) {
                showError(error, null);
            }
        }
    }

    /**
     * PurchaseErrorListener: Handles error conditions from RideCredit purchase request.
     */
    private class PurchaseErrorListener implements ErrorListener {

        private CreditPurchaseOption purchaseOption;

        private PurchaseErrorListener(CreditPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;
        }

        @Override
        public void onErrorResponse(APIError error) {
            // Logs a failed CreditPurchase transaction. Cents are turned into dollars by float
            // division, so 1999 becomes 19.99.
            if (purchaseOption != null) {
                HashMap<String, String> eventParam = new HashMap<>();
                eventParam.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()/100f)); // amount in dollars
                eventParam.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()/100f)); // amount in dollars
                eventParam.put("status", "Failure");
                eventParam.put("during_ride", (isDuringRide())?"yes":"no");
                Analytics.logEventWithAttributes("CreditPurchase", MParticle.EventType.Transaction, eventParam);
            }
            // Cleared before any dialog so the option list accepts taps again.
            purchasePending = false;
            progressLayout.setVisibility(View.GONE);

            // Card and payment errors show their announcement when there is one. Other API errors
            // go first to ErrorAnnouncementHandler and fall back to the generic error dialog only
            // when it does not handle them.
            try {
                throw error;
            } catch (CreditCardInvalid | PaymentError cci) {
                if (cci.getAnnouncement() != null) {
                    showAnnouncement(cci.getAnnouncement());
                } else {
                    showError(error, null);
                }
            } catch (APIError ae) {
                if (!ErrorAnnouncementHandler.handleApiError(RideCreditActivity.this, ae)) {
                    showError(error, null);
                }
            }
        }
    }

    /**
     * PurchaseResponseListener: Handles response from RideCredit purchase request, and notifies user of result.
     */
    class PurchaseResponseListener implements ResponseListener<PurchaseResponse> {

        private CreditPurchaseOption purchaseOption;

        private PurchaseResponseListener(CreditPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;
        }

        @Override
        public void onResponse(PurchaseResponse response) {
            // Stores the returned account when present. onAccountUpdated runs even when it is
            // absent.
            if (response.getAccount() != null) {
                ViaRiderApplication.getInstance().getSettingsManager().setAccount(response.getAccount());
            }

            onAccountUpdated();

            if (purchaseOption != null) {
                HashMap<String, String> eventParam = new HashMap<>();
                eventParam.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()/100f)); // amount in dollars
                eventParam.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()/100f)); // amount in dollars
                eventParam.put("status", "Success");
                eventParam.put("during_ride", (isDuringRide())?"yes":"no");
                Analytics.logEventWithAttributes("CreditPurchase", MParticle.EventType.Transaction, eventParam);
            }

            purchasePending = false;
            progressLayout.setVisibility(View.GONE);
            // The visible balance is refreshed only when the user dismisses the success dialog,
            // and only if the response carried an account.
            DialogUtils.showMessageDialogWithAction(
                    RideCreditActivity.this,
                    response.getMessage(),
                    (dialog, which) -> {
                        if (response.getAccount() != null) {
                            updateBalance(response.getAccount().getAccountBalance());
                        }
                    });

            // update ride counter
            if (response.getAccount() != null) {
                // Resets the ride counter's last balance to the new credit value and clears its
                // shown flag.
                rideCounterRepository.setLastBalanceValue(response.getAccount().getAccountBalance().getBalanceRideCredit());
                rideCounterRepository.setBalanceGoesToZeroShown(false);
            }
        }
    }

    class AutoRefillResponseListener implements ResponseListener<AutoRefillResponse> {

        /**
         * Activity used as the owner of the result dialogs.
         */
        private Activity activity;

        private AutoRefillResponseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(AutoRefillResponse response) {
            // On success the checkbox keeps the state set by the tap. There are three outcomes:
            // with no account, only the message is shown, if there is one; with an account and a
            // message, the balance updates when the dialog is dismissed; with an account and no
            // message, it updates at once.
            progressLayout.setVisibility(View.GONE);
            if (response.getRiderAccount() != null) {
                ViaRiderApplication.getInstance().getSettingsManager().setAccount(response.getRiderAccount());
            }

            onAccountUpdated();
            if (response.getRiderAccount() == null) {
                if (response.getMessage() != null) {
                    DialogUtils.showMessageDialog(activity, response.getMessage());
                }
            } else if (response.getMessage() != null) {
                DialogUtils.showMessageDialogWithAction(activity, response.getMessage(),
                        (dialogInterface, i) -> updateBalance(response.getRiderAccount().getAccountBalance()));
            } else {
                updateBalance(response.getRiderAccount().getAccountBalance());
            }
        }
    }

    private void updateBalance(AccountBalance accountBalance) {
        // Shows the formatted balance, or the placeholder when the string is null or empty.
        if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        // Returns the raw, untrimmed balance string as the activity result. Each call replaces the
        // result set by the previous one.
        Intent data = new Intent();
        data.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", accountBalance.getBalanceAsString());
        setResult(RESULT_OK, data);

        // The flag compares the ride credit value, read as a double, against 1000.
        lowBalance = (accountBalance.getBalanceRideCredit().doubleValue() < 1000);
    }

    private void sendAutoRefill(boolean autorefillEnabled, Optional<PaymentInfo> nonce) {
        // The error listener gets the requested state so it can set the checkbox to the opposite.
        // An empty Optional, as used when disabling, sends null payment info.
        AutoRefillResponseListener autoRefillResponseListener = new AutoRefillResponseListener(RideCreditActivity.this);
        AutoRefillErrorListener autoRefillErrorListener = new AutoRefillErrorListener(autorefillEnabled);
        new AutoRefillRequest(getAuthInfo(), getCityId(), autorefillEnabled, getClientDetails(), nonce.orElse(null), autoRefillResponseListener, autoRefillErrorListener).send();
    }

    /**
     * AutoRefillErrorListener: Handles error conditions from AutoRefill request.
     */
    private class AutoRefillErrorListener implements ErrorListener {

        /**
         * The state the request tried to set, which is the checkbox state after the tap. Reverting
         * sets its opposite.
         */
        private final boolean wasChecked;

        private AutoRefillErrorListener(boolean wasChecked) {
            this.wasChecked = wasChecked;
        }

        @Override
        public void onErrorResponse(APIError error) {
            // Reverts the checkbox and hides the spinner before any dialog appears.
            restoreAutoRefillState();
            // Card and payment errors show their announcement when there is one, otherwise the
            // generic error. Unlike the purchase path, other API errors skip
            // ErrorAnnouncementHandler.
            try {
                throw error;
            } catch (CreditCardInvalid | PaymentError cci) {
                if (cci.getAnnouncement() != null) {
                    showAnnouncement(cci.getAnnouncement());
                } else {
                    showError(error, null);
                }
            } catch (APIError ae) {
                showError(error, null);
            }
        }

        private void restoreAutoRefillState() {
            autoRefillCheckbox.setChecked(!wasChecked);
            progressLayout.setVisibility(View.GONE);
        }

        /**
         * Used for nonce failures that are not API errors, shown through the activity's generic
         * error dialog.
         */
        void handleFailure(Throwable throwable) {
            restoreAutoRefillState();
            showErrorDialog(throwable, null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.billing_auto_refill:
                // Non-personal profiles cannot change auto refill, so the checkbox stays as it
                // was.
                if (!autoRefillEnabled) {
                    return;
                }
                // The checkbox is flipped by hand here. If the spinner is visible a request is
                // already running, so it is flipped straight back and the tap has no effect. For
                // example, unchecked while busy becomes checked, then unchecked again.
                boolean wasChecked = autoRefillCheckbox.isChecked();
                autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
                if (progressLayout.getVisibility() == View.VISIBLE){
                    autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
                } else {
                    // The user is asked first only when turning auto refill on with a low balance
                    // and a known confirmation text. Cancelling flips the checkbox back, and
                    // confirming goes on as a direct toggle.
                    if (lowBalance && !TextUtils.isEmpty(autoRefillConfirmationText) && !wasChecked) {
                        DialogUtils.showConfirmationDialog(
                                this,
                                autoRefillConfirmationText,
                                getString(R.string.confirm),
                                (dialog, which) -> toggleAutoRefill(),
                                getString(R.string.cancel),
                                (dialog, which) -> autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked()),
                                false);
                    } else {
                        toggleAutoRefill();
                    }
                }
                break;
            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
        }
    }

    private void toggleAutoRefill() {
        // The checkbox has already been flipped, so its state is the requested one.
        boolean checked = autoRefillCheckbox.isChecked();
        // When offline, the tap is undone and no request is sent.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            autoRefillCheckbox.setChecked(!checked);
            return;
        }

        Analytics.logAldabexEvent(g_2.TAP, "AUTO_REFILL_CREDIT");
        progressLayout.setVisibility(View.VISIBLE);

        // The event name follows the requested state.
        Analytics.logEventWithAttributes(checked ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill", MParticle.EventType.Other,
                new AutoRefillEventAttributes(this));
        // Enabling needs a payment nonce for a first recurring purchase, with no amount or option
        // id. Disabling sends the request with no payment info.
        if (checked) {
            addSubscription(createPaymentNonce(null, RequestReason.FIRST_RECURRING_PURCHASE_CREDIT, null).subscribe(
                    nonce -> sendAutoRefill(true, nonce),
                    throwable -> {
                        LOG.error("Unable to generate nonce");
                        // An APIError from nonce creation goes through the same handling as a
                        // failed auto refill response. Other failures revert the checkbox and show
                        // the error. A NonceCreationException with an error code only reverts
                        // the checkbox and hides the spinner.
                        if (throwable instanceof APIError) {
                            // Passes true because this branch runs only when enabling, so
                            // reverting unchecks the box.
                            AutoRefillErrorListener autoRefillErrorListener = new RideCreditActivity.AutoRefillErrorListener(true);
                            autoRefillErrorListener.onErrorResponse((APIError) throwable);
                        } else if (!(throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getErrorCode() != null)) {
                            RideCreditActivity.AutoRefillErrorListener autoRefillErrorListener = new RideCreditActivity.AutoRefillErrorListener(true);
                            autoRefillErrorListener.handleFailure(throwable);
                        } else {
                            new RideCreditActivity.AutoRefillErrorListener(true).restoreAutoRefillState();
                        }
                    }
            ));
        } else {
            sendAutoRefill(false, Optional.empty());
        }
    }

    /** The location client's answers reach this screen's handlers below, as on the map screen. */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);
        onApiClientConnected(bundle);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        onApiClientConnectionFailed(connectionResult);
    }

    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        super.onApiClientConnected(connectionHint);
        LOG.debug("onConnected()");
        // The account fetch runs inside the callback given to runWithLocation, and the location
        // value itself is unused.
        runWithLocation(location -> fetchAccount(new FailureInvestigation(RideCreditActivity.class, "onApiClientConnected")),
                new FailureInvestigation(RideCreditActivity.class, "onApiClientConnected"));
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        LOG.debug("onConnectionFailed()");
        // Tries to let the user resolve the failure through an activity started with request code
        // 9000. The account fetch below runs in either case.
        if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                LOG.error("connection failed: " + e);
            }
        } else {
            LOG.debug("onConnectionFailed() with error: " + result.getErrorCode());
        }

        runWithLocation(location -> fetchAccount(new FailureInvestigation(RideCreditActivity.class, "onApiClientConnectionFailed")),
                new FailureInvestigation(RideCreditActivity.class, "onApiClientConnectionFailed"));
    }

    class AccountResponseListener implements ResponseListener<GetAccountResponse> {
        @Override
        public void onResponse(GetAccountResponse response) {

            // Stores the account and posts the response on the event bus before the screen reads
            // the balance from it.
            ViaRiderApplication.getInstance().getSettingsManager().setAccount(response);
            ViaRiderApplication.getInstance().getEventBus().post(response);
            AccountBalance accountBalance = response.getRiderAccount().getAccountBalance();
            onAccountUpdated();

            // With the no-options flag on and a null or empty list of credit purchase options, the
            // no-options view replaces the screen and the rest is skipped.
            if (FeatureFlags.RideCreditScreen.isNoOptionsScreenEnabled() &&  (response.getCreditPurchaseOptions() == null  || response.getCreditPurchaseOptions().isEmpty())) {
                showNoOptionsBalance(accountBalance);
            } else {
                // update balance view with balance response that comes with account
                updateBalance(accountBalance);
                // The pass bar shows when there are subscription options or an active
                // subscription, and the flag allows it.
                if(((response.getSubscriptionPurchaseOptions() != null && !response.getSubscriptionPurchaseOptions().isEmpty()) ||
                        (response.getRiderAccount().getActiveSubscription() != null)) && FeatureFlags.RideCreditScreen.isViaPassEnabled()){
                    setLinkerBarVisibility(View.VISIBLE);
                } else {
                    setLinkerBarVisibility(View.GONE);
                }

                BuyRidesInfo buyRidesInfo = response.getBuyRidesInfo();
                // Without buy rides info the response is treated as a server error, and the screen
                // closes after the dialog.
                if (buyRidesInfo != null) {
                    updateBalanceLabel();
                    autoRefillConfirmationText = buyRidesInfo.getAutorefillConfirmationText();
                    autoRefillCheckbox.setChecked(accountBalance.getDoAutoRefill());
                    int maxLength = 0;
                    autoRefillHelpText.setText(buyRidesInfo.getAutorefillSubHeader());

                    // maxLength ends as the width of the widest granted dollar amount in the big
                    // thin price font, plus one density unit, and the adapter receives it. Null
                    // options or amounts count as zero. For example, with amounts 5 and 100, "100"
                    // is wider, so maxLength becomes its width plus density, cut to an int.
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTextSize(RideCreditActivity.this.getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
                    textPaint.setTypeface(FontUtils.getTypeface(RideCreditActivity.this,
                            RideCreditActivity.this.getResources().getString(R.string.typeface_thin)));
                    float currentLength;

                    if (response.getCreditPurchaseOptions() != null) {
                        for (CreditPurchaseOption amount : response.getCreditPurchaseOptions()) {
                            currentLength = ((amount != null) && amount.getAmountGrantedInCents() != null) ? textPaint.measureText(String.valueOf(getGrantedAmountInDollars(amount))) : 0;
                            if (maxLength < currentLength) {
                                maxLength = (int) (currentLength + RideCreditActivity.this.getResources().getDisplayMetrics().density);
                            }
                        }

                        // Recomputes the enabled flag from the current profile before building the
                        // adapter, so the new list starts in the matching state.
                        PersonaInfo accountData = AccountUtils.getCurrentProfile();
                        if (accountData != null) {
                            autoRefillEnabled = accountData.getPersonaType().equals(PersonaType.PERSONAL);
                        }

                        // Each account response builds a fresh adapter over the returned options.
                        purchaseOptionsAdapter =
                                new PurchaseOptionsAdapter(RideCreditActivity.this, response.getCreditPurchaseOptions(), RideCreditActivity.this, maxLength, RideCreditActivity.this.autoRefillEnabled);
                        purchaseOptionsList.setAdapter(purchaseOptionsAdapter);
                        purchaseOptionsAdapter.notifyDataSetChanged();
                    }

                    // hide the pass if it is assigned
                    if(    response.getRiderAccount().getActivated()
                            && response.getRiderAccount().getActiveSubscription() != null) {
                        setLinkerBarVisibility(View.GONE);
                    }

                    autoRefillHeader.setText(response.getBuyRidesInfo().getAutorefillHeader());

                    String multiCurrencyMessage = response.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();
                    // With no message the info icon is INVISIBLE rather than GONE, so it keeps its
                    // space in the layout.
                    if (multiCurrencyMessage != null) {
                        multiCurrencyInfo.setOnClickListener(view -> DialogUtils.showMessageDialog(
                                RideCreditActivity.this,
                                multiCurrencyMessage));

                        multiCurrencyInfo.setVisibility(View.VISIBLE);
                    } else {
                        multiCurrencyInfo.setVisibility(View.INVISIBLE);
                    }
                    rideCreditContainer.setVisibility(View.VISIBLE);
                    onAccountUpdated();

                    // Widens the checkbox's touch area by extra_click_padding on all four sides.
                    // The returned Runnable is posted to the layout's queue, and a null one means
                    // there is nothing to apply.
                    int expansion = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);
                    Runnable autorefillTouchHack = UiUtils.expandTouchArea(autoRefillCheckbox, true, expansion, expansion, expansion, expansion);
                    if (autorefillTouchHack != null) {
                        autoRefillLayout.post(autorefillTouchHack);
                    }

                    updateProfilesInfo();
                } else {
                    DialogUtils.showMessageDialogWithAction(RideCreditActivity.this,
                                  RideCreditActivity.this.getString(R.string.error_server),
                                  (dialog, which) -> RideCreditActivity.this.finish());
                }
            }
            // Runs after every branch above, including the no-options view and the server error
            // dialog.
            progressLayout.setVisibility(View.GONE);
        }
    }

    public void onPersonaChanged(PersonaType persona) {
        // The adapter is null until the first account response, so only later persona changes
        // reach it.
        if (purchaseOptionsAdapter != null) {
            purchaseOptionsAdapter.setPurchaseEnabled(persona.equals(PersonaType.PERSONAL));
        }
        // Only the personal persona allows purchasing and auto refill. Any other persona greys out
        // the texts and switches the checkbox to its disabled image.
        autoRefillEnabled = persona.equals(PersonaType.PERSONAL);
        int disablePersonalColor = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
        int descriptionColor = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);
        remainingCreditText.setTextColor(autoRefillEnabled? descriptionColor : disablePersonalColor);
        rideCreditBalanceText.setTextColor(autoRefillEnabled? descriptionColor : disablePersonalColor);
        autoRefillHeader.setTextColor(autoRefillEnabled? descriptionColor : disablePersonalColor);
        autoRefillHelpText.setTextColor(autoRefillEnabled? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : disablePersonalColor);
        autoRefillCheckbox.setImageResource(autoRefillEnabled? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled);
        profilesInfoText.setTextColor(autoRefillEnabled? descriptionColor : disablePersonalColor);
        updateProfilesInfo();
    }

    private void updateProfilesInfo() {
        // Without a current profile there is no default payment method to look up.
        PersonaInfo currentProfile = AccountUtils.getCurrentProfile();
        PaymentMethodDetails defaultPaymentMethod = currentProfile != null ? AccountUtils.findPaymentMethod(currentProfile.getDefaultPaymentMethodId()) : null;

        // A voucher default payment method on a personal profile shows the voucher warning naming
        // that method. Otherwise the profiles info text shows only when there is more than one
        // profile.
        if (defaultPaymentMethod != null && PaymentMethodType.VOUCHER.equals(defaultPaymentMethod.getPaymentMethod()) && PersonaType.PERSONAL.equals(AccountUtils.getCurrentProfile().getPersonaType())) {
            profilesInfoText.setText(getString(R.string.voucher_warning,
                    getString(R.string.ride_credit_title),
                    AccountUtils.getPaymentMethodName(defaultPaymentMethod)));
            profilesInfoText.setVisibility(View.VISIBLE);
        } else {
            profilesInfoText.setVisibility(AccountUtils.getProfileCount() <= 1 ? View.GONE : View.VISIBLE);
            profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
        }
    }

    private void updateBalanceLabel() {
        // Uses the personal label variant when the account has several profiles.
        remainingCreditText.setText(AccountUtils.hasMultipleProfiles() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
    }

}
