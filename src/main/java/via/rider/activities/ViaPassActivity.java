/*
 * Runs the pass screen, where a rider views an active pass or buys one. onCreate wires the views,
 * checks the network and builds three fragments. The account is loaded once the Play services
 * client connects or fails, and on each new intent. showAccount then shows the active pass with
 * its auto-renew switch, or lists the passes on sale and opens one named by an intent extra.
 * Choosing a pass pushes the details fragment onto the back stack. A purchase asks for a payment
 * nonce, then sends MakePurchaseRequest, and a successful purchase replaces the whole stack with
 * the active pass. The accountLoaded flag stops connection callbacks from reloading the account,
 * and isPurchaseInProgress blocks a second purchase while one is pending.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.dialog.NewMessageDialog;
import via.rider.interfaces.AutoRenewListener;
import via.rider.interfaces.LegalLinkListener;
import via.rider.interfaces.SubscriptionSelectionListener;
import via.rider.listeners.ActiveSubscriptionListener;
import via.rider.listeners.SubscriptionDetailsListener;
import via.rider.listeners.SubscriptionsListListener;
import via.rider.fragments.ActiveSubscriptionFragment;
import via.rider.fragments.SubscriptionDetailsFragment;
import via.rider.fragments.SubscriptionsListFragment;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.subscription.ActiveSubscription;
import via.rider.frontend.entity.subscription.SubscriptionBuyInfo;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.balance.AccountBalance;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.AutoRenewRequest;
import via.rider.frontend.request.ExtendedSubscriptionDetailsRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.request2.ExtendedSubscriptionRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.config.AccountManager;
import via.rider.config.FeatureFlags;
import via.rider.model.FailureInvestigation;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.repository.RideCounterRepository;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.FadeUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.AccountUtils;
import via.rider.util.DialogUtils;
import via.rider.util.Analytics;
import via.rider.frontend.error.AuthError;
import via.rider.util.EmailSender;
import viavan.rider.R;

/**
 * The fragments call back into this activity through the listener interfaces it implements, so the
 * fragments never talk to each other directly.
 */
public class ViaPassActivity extends BaseActivity implements View.OnClickListener, AutoRenewListener, SubscriptionSelectionListener,
        LegalLinkListener, SubscriptionsListListener, SubscriptionDetailsListener, ActiveSubscriptionListener {

    private static final Logger LOG = Logger.forClass(ViaPassActivity.class);

    private CustomTextView titleText;
    private CustomTextView termsText;

    /**
     * Progress overlay shown when a request starts and hidden by that request's result handlers.
     */
    RelativeLayout progressLayout;
    private RelativeLayout containerLayout;

    //Card data
    private ImageView cardTypeImage;
    private CustomTextView cardDigitsText;
    private RelativeLayout cardForPurchaseLayout;
    private View secondDivider;

    private CustomLinkerBar creditLinkerBar;

    private View bottomLayout;
    private View headerView;

    private boolean isFromDeeplink;

    /**
     * Null when the intent has no "~campaign" extra; it is read again on each new intent.
     */
    @Nullable
    private String campaignId;

    /**
     * The three fragments are created once in onCreate and then reused. They stay null if onCreate
     * returned early because there was no network.
     */
    private ActiveSubscriptionFragment autoRenewFragment;
    private SubscriptionsListFragment subscriptionListFragment;
    private SubscriptionDetailsFragment subscriptionDetailsFragment;

    /**
     * Pass options keyed by their id as an int. Insertion order keeps the server's order for the
     * list. The map is null until showAccount runs for an account without an active pass, and
     * onPurchaseClicked looks options up here.
     */
    private LinkedHashMap<Integer, SubscriptionOption> purchaseOptions;

    /**
     * Set when a purchase starts and cleared on each outcome: nonce failure, purchase success or
     * purchase failure.
     */
    private Boolean isPurchaseInProgress = false;
    /**
     * Set by showActiveSubscription. onClick uses it to choose between the pass's own terms and
     * the general terms.
     */
    ActiveSubscription activeSubscription;

    NewMessageDialog newMessageDialog;

    private RideCounterRepository rideCounterRepository;

    /**
     * Set true by showAccount and cleared by onNewIntent. Only the connection callbacks check it;
     * onNewIntent loads the account regardless.
     */
    private boolean accountLoaded;
    /**
     * Stays true unless the current profile exists and its persona is not PERSONAL. It is handed
     * to the details fragment each time an option is opened.
     */
    private boolean isPurchaseEnabled = true;

    /**
     * Reads the switch's new state from the fragment, or false when there is no fragment. For
     * example, if the rider turns the switch on while offline, autoRenew is true, the
     * no-connection dialog shows, and the switch is set back to false.
     */
    private void toggleAutoRenew() {
        boolean autoRenew = autoRenewFragment != null && autoRenewFragment.isAutoRenewEnabled();

        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            if (autoRenewFragment != null) {
                autoRenewFragment.setAutoRenewActive(!autoRenew);
            }
            return;
        }

        // The event name follows the requested state, not the previous one.
        String actionName = autoRenew ? "enable_via_pass_auto_renew" : "disable_via_pass_auto_renew";

        Analytics.logEventWithAttributes(actionName, MParticle.EventType.Other, new ViaPassRideParams(this));

        sendAutoRenewUpdate(autoRenew);

        // The overlay is shown before sending. AutoRenewErrorListener hides it and reverts the
        // switch if the request fails.
        progressLayout.setVisibility(View.VISIBLE);
        LOG.debug("VIAPASS_DEBUG, send request for autorenew");
        new AutoRenewRequest(getRequestCredentials(), autoRenew, getCityId(), getClientDetails(),
                new ViaPassResponseCallback(this), new AutoRenewErrorListener(autoRenew)).send();
    }

    /**
     * Called from both onCreate and onNewIntent so that a re-delivered intent updates these
     * fields.
     */
    private void readIntentExtras() {
        isFromDeeplink = getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK", false);
        campaignId = getIntent().getStringExtra("~campaign");
    }

    /**
     * Parses the extra as a number, so "42" gives 42, while an empty or non-numeric value gives
     * null.
     */
    @Nullable
    private Integer getSubscriptionIdExtra() {
        Integer subscriptionId = null;
        if (getIntent().hasExtra("purchase_subscription_id")) {
            String subscriptionIdString = getIntent().getStringExtra("purchase_subscription_id");
            if (!TextUtils.isEmpty(subscriptionIdString)) {
                try {
                    subscriptionId = Integer.valueOf(subscriptionIdString);
                } catch (Exception exception) {
                    // malformed id is ignored
                }
            }
            // The extra is removed even when it was empty or malformed. A later account load in
            // the same intent therefore does not reopen the same details.
            getIntent().removeExtra("purchase_subscription_id");
        }
        return subscriptionId;
    }

    /**
     * Shows the no-connection dialog itself, so callers only need to stop when it returns false.
     */
    private boolean checkConnectivity() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private void sendFeedback() {
        LOG.debug("Send Feedback");
        progressLayout.setVisibility(View.VISIBLE);

        new PermissionHelper().askAndRequestPermission(this, getString(R.string.permission_storage_prompt_for_logs), 2, hasPermission ->
                EmailSender.sendFeedbackEmail(credentialsRepository.getCredentials(), null, getGeocoder(), (Intent intent) -> {
                    progressLayout.setVisibility(View.GONE);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(this, getString(R.string.couldnt_start_email_app),
                                Toast.LENGTH_LONG).show();
                    }
                }, hasPermission), "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Maps the fragment in the container to an analytics screen. An active-pass fragment or an
     * empty container gives NotAvailable.
     */
    protected ScreenName getCurrentScreen() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        ScreenName screenName = ScreenName.NotAvailable;
        if (currentFragment instanceof SubscriptionsListFragment) {
            screenName = ScreenName.ViaPassList;
        } else if (currentFragment instanceof SubscriptionDetailsFragment) {
            screenName = ScreenName.ViaPass;
        }
        return screenName;
    }

    /**
     * Also true when the container holds no fragment yet.
     */
    protected boolean isNotAutoRenewScreen() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        return !(currentFragment instanceof ActiveSubscriptionFragment);
    }

    /**
     * Called by openLegalDocument before the web page opens, so the active-pass fragment refreshes
     * its payment view.
     */
    @Override
    public void onLeaveScreen() {
        autoRenewFragment.refreshPaymentView();
    }

    /**
     * Uses the default terms label unless the settings hold a brand name. In that case the brand
     * name is put into the server-format string.
     */
    public String getTermsText() {
        String result = getResources().getString(R.string.viapass_terms_of_service);
        //apply branding
        AccountManager settingsManager = ViaRiderApplication.getInstance().getSettingsManager();

        if (!TextUtils.isEmpty(settingsManager.getSubscriptionBrandName())) {
            result = String.format(getResources().getString(R.string.viapass_terms_of_service_from_server), settingsManager.getSubscriptionBrandName());
        }
        return result;
    }


    /**
     * Only the terms button is handled here; other views set their own listeners.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnTermsOfService) {
            Analytics.logEvent("viapass_list_terms_link_click");
            if (activeSubscription != null) {
                openLegalDocument(activeSubscription.getTermsLink(), activeSubscription.getTermsStr());
            } else {
                //Ordinary list
                openLegalDocument(getRiderConfigurationRepository().getSubscriptionTermsOfUseLink(), getTermsText());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        rideCounterRepository = new RideCounterRepository(this);

        // The toolbar layout is optional. A brand name, when present, replaces the title.
        if (toolbarLayout != null) {
            titleText = toolbarLayout.findViewById(R.id.tvScreenTitle);
            AccountManager settingsManager = ViaRiderApplication.getInstance().getSettingsManager();
            if (!TextUtils.isEmpty(settingsManager.getSubscriptionBrandName())) {
                titleText.setText(settingsManager.getSubscriptionBrandName());
            }
        }

        progressLayout = findViewById(R.id.progress_layout);
        containerLayout = findViewById(R.id.viapass_screen_container);

        bottomLayout = findViewById(R.id.llBottom);
        headerView = findViewById(R.id.viapass_header);
        cardTypeImage = findViewById(R.id.ivCardType);
        cardDigitsText = findViewById(R.id.tvCardLastDigits);
        secondDivider = findViewById(R.id.secondDivider);

        cardForPurchaseLayout = findViewById(R.id.rlCardForPurchase);
        cardForPurchaseLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditCreditCardActivity.class);
            openActivity(intent);
        });

        termsText = findViewById(R.id.btnTermsOfService);
        termsText.setOnClickListener(this);

        termsText.setText(getTermsText());

        creditLinkerBar = findViewById(R.id.open_ride_credit);
        // The credit bar shows only when the feature flag is on and either no account is cached or
        // the cached account has at least one credit option. For example, a cached account with
        // zero credit options hides the bar.
        if (FeatureFlags.rideCredit.isEnabled() && (ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse() == null || ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse().getCreditPurchaseOptions().size() != 0)) {
            creditLinkerBar.setOnClickListener(view -> {
                Intent intent = new Intent(this, RideCreditActivity.class);
                openActivity(intent);
                // Closes this screen, so backing out of the credit screen does not return here.
                finishScreen();
            });
        } else {
            creditLinkerBar.setVisibility(View.GONE);
        }

        // When offline, the dialog's action closes the activity. The early return skips creating
        // the fragments.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> finish());
            return;
        }

        // The overlay stays up until loadAccount, started from the connection callbacks, gets an
        // answer.
        progressLayout.setVisibility(View.VISIBLE);

        PersonaInfo profile = AccountUtils.getCurrentProfile();
        if (profile != null) {
            isPurchaseEnabled = profile.getPersonaType().equals(PersonaType.PERSONAL);
        }

        autoRenewFragment = new ActiveSubscriptionFragment();
        subscriptionListFragment = new SubscriptionsListFragment();
        subscriptionDetailsFragment = new SubscriptionDetailsFragment();

        // The bottom bar fades out while the details fragment is on top, and fades back in when
        // the stack returns to any other fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) instanceof SubscriptionDetailsFragment) {
                FadeUtils.fadeOut(bottomLayout);
            } else {
                FadeUtils.fadeIn(bottomLayout);
            }
        });
    }

    /**
     * Replaces the stored intent before re-reading the extras. A deep link arriving while the
     * screen is open can then open a different pass after the reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
        accountLoaded = false;
        loadAccount(new FailureInvestigation(ViaPassActivity.class, "onNewIntent"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs a transaction-type analytics event whose attributes come from a callback object built
     * with the new state.
     */
    private void sendAutoRenewUpdate(boolean autoRenew) {

        AutoRenewUpdateCallback callback = new AutoRenewUpdateCallback(this, autoRenew);

        Analytics.logEventWithAttributes("viapass_auto_renew_update", MParticle.EventType.Transaction, callback);
    }

    /**
     * Needs activeSubscription set beforehand, which showActiveSubscription does before calling
     * it.
     */
    private void applyAutoRenewState(boolean autoRenew) {
        autoRenewFragment.setSubscription(activeSubscription);

        // With an active pass, the ride-credit link, divider and header are hidden, and the pass's
        // own terms text replaces the general one.
        creditLinkerBar.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        termsText.setText(activeSubscription.getTermsStr());

        bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.payment_bg_color));
        autoRenewFragment.setAutoRenewActive(autoRenew);
        LOG.debug("VIAPASS_DEBUG, autorenew = " + autoRenew);
    }

    @Override
    public void onAutoRenowToggledPlaceholder() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viapass_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /** Opens a legal page (the pass terms) in the app's web screen; the screen is told it is left. */
    private void openLegalDocument(String link, String title) {
        onLeaveScreen();
        startSlideActivity(new Intent(this, GenericWebViewActivity.class)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", link)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", title));
    }

    /** Auto-renew could not change: the switch goes back, the overlay goes and the error is shown. */
    private class AutoRenewErrorListener implements ErrorListener {
        /**
         * The state that was requested; on failure the switch is set to its opposite.
         */
        private final boolean autoRenew;

        private AutoRenewErrorListener(boolean autoRenew) {
            this.autoRenew = autoRenew;
        }

        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            if (autoRenewFragment != null) {
                autoRenewFragment.setAutoRenewActive(!autoRenew);
            }
            // Auth errors go to the shared auth handler; any other error shows a dialog with no
            // action.
            if (error instanceof AuthError) {
                AuthErrorHandler.handle(ViaPassActivity.this, (AuthError) error);
            } else {
                showErrorDialog(error, null);
            }
        }
    }

    /** The balance after a pass change: the bar to ride credit shows it, and the overlay goes. */
    void setBalanceResult(AccountBalance balance) {
        progressLayout.setVisibility(View.GONE);
        // A null balance leaves the bar's hint as it was.
        if (balance != null && creditLinkerBar != null) {
            creditLinkerBar.setAnswerHint(balance.getBalanceAsString());
        }
    }

    /** The Play services client is ready (or failed): the account is loaded once for this screen. */
    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        if (!accountLoaded) {
            loadAccount(new FailureInvestigation(ViaPassActivity.class, "onConnected"));
        }
    }

    /**
     * Tries the resolution with request code 9000 when one exists. The account is still loaded
     * afterwards, so the screen fills even if the client never connects.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                LOG.error("connection failed: " + e);
            }
        }
        if (!accountLoaded) {
            loadAccount(new FailureInvestigation(ViaPassActivity.class, "onConnectionFailed"));
        }
    }

    /**
     * On error, a TException closes the screen through the dialog's action; other errors leave the
     * screen open.
     */
    @Override
    protected void loadAccount(@Nullable FailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);
        new AccountRequest(getRequestCredentials(), getCityId(), getClientDetails(), false, this::showAccount, error -> {
            progressLayout.setVisibility(View.GONE);
            showError(error, error instanceof TException ? (dialog, which) -> finish() : null);
        }).setFailureInvestigation(failureInvestigation).send();
    }

    /** An active pass shows with its auto-renew switch; otherwise the passes on sale, a deep-linked one opened. */
    private void showAccount(GetAccountResponse response) {
        // The account is cached in the settings manager, where onCreate's credit-bar check reads
        // it.
        ViaRiderApplication.getInstance().getSettingsManager().setAccount(response);
        accountLoaded = true;
        progressLayout.setVisibility(View.GONE);
        // Buy info goes to the auto-renew fragment whether or not a pass is active.
        autoRenewFragment.setBuyInfo(response.getBuySubscriptionInfo());
        if (response.getRiderAccount().getActiveSubscription() != null) {
            showActiveSubscription(response.getRiderAccount().getActiveSubscription());
            return;
        }
        purchaseOptions = new LinkedHashMap<>();
        for (SubscriptionOption option : response.getSubscriptionPurchaseOptions()) {
            // If two options share an id, the later one replaces the value but keeps the first
            // one's position in the order.
            purchaseOptions.put(option.getId().intValue(), option);
        }
        subscriptionListFragment.setOptions(purchaseOptions.values(), new ViaPassRideParams(this));
        showFragment(subscriptionListFragment, false);
        // The extra is read only after the list is committed, so the details land on the back
        // stack above the list and Back returns to the list.
        Integer subscriptionId = getSubscriptionIdExtra();
        if (subscriptionId != null && purchaseOptions.containsKey(subscriptionId)) {
            onOptionSelected(purchaseOptions.get(subscriptionId), 0, true);
        }
    }

    private void showActiveSubscription(ActiveSubscription subscription) {
        activeSubscription = subscription;
        // Pops the whole back stack, list and details included, so after a purchase Back cannot
        // return to them.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(autoRenewFragment, false);
        applyAutoRenewState(subscription.isAutoRenew());
    }

    /**
     * Replaces whatever the container holds. Only the details fragment is added with onBackStack
     * true.
     */
    private void showFragment(Fragment fragment, boolean onBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.flFragmentContainer, fragment);
        if (onBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onOptionSelected(SubscriptionOption option, int position, boolean fromDeeplink) {
        // Old details are cleared first, so the previous option does not show while the new
        // request is pending.
        subscriptionDetailsFragment.clearSubscription();
        subscriptionDetailsFragment.setPurchaseEnabled(isPurchaseEnabled);
        showFragment(subscriptionDetailsFragment, true);
        // A failed details request shows an error whose action goes back to the list.
        new ExtendedSubscriptionDetailsRequest(new ExtendedSubscriptionRequest(getRequestCredentials(), getCityId(), getClientDetails(), option.getId()),
                response -> subscriptionDetailsFragment.setSubscriptionData(response, new ViaPassRideParams(this)),
                error -> showError(error, (dialog, which) -> onBackPressed())).send();
    }

    @Override
    public void onTermsClicked(String termsLink, String termsText) {
        openLegalDocument(termsLink, termsText);
    }

    /** Pays for the pass with the rider's selected method (a nonce where it needs one); the backend records the purchase. */
    @Override
    public void onPurchaseClicked(Integer subscriptionId) {
        // The option comes from the map filled by showAccount, keyed by the same id the details
        // fragment sends back.
        SubscriptionOption option = purchaseOptions.get(subscriptionId);
        // A second tap while a purchase is pending, or a tap with no network, does nothing beyond
        // the connectivity dialog.
        if (isPurchaseInProgress || !checkConnectivity()) {
            return;
        }
        isPurchaseInProgress = true;
        progressLayout.setVisibility(View.VISIBLE);
        // The amount in cents is narrowed to int for the nonce request. The empty-nonce case sends
        // null, for methods that need none.
        addSubscription(createPaymentNonce(new PaymentNonceRequest(option.getAmountToPayInCents().intValue(), option.getCurrency(), false, true),
                RequestReason.PURCHASE_CREDIT, null).subscribe(
                nonce -> new MakePurchaseRequest(getRequestCredentials(), getCityId(), subscriptionId, null, getClientDetails(),
                        nonce.orElse(null), this::onPassPurchased, this::onPurchaseFailed).send(),
                throwable -> {
                    isPurchaseInProgress = false;
                    progressLayout.setVisibility(View.GONE);
                    // The generic payment message shows for every failure except a
                    // NonceCreationException that carries a non-null error code.
                    if (!(throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getErrorCode() != null)) {
                        DialogUtils.showMessageDialog(this, getString(R.string.gpay_regular_error));
                    }
                }));
    }

    /**
     * A response without an account shows only the server message and leaves the screen as it was.
     */
    private void onPassPurchased(PurchaseResponse response) {
        isPurchaseInProgress = false;
        progressLayout.setVisibility(View.GONE);
        if (response.getAccount() == null) {
            DialogUtils.showMessageDialog(this, response.getMessage());
            return;
        }
        // The new account is cached and announced before the active pass is shown. The balance
        // reaches the credit bar only when the success dialog's button is pressed.
        ViaRiderApplication.getInstance().getSettingsManager().setAccount(response.getAccount());
        onAccountUpdated();
        showActiveSubscription(response.getAccount().getActiveSubscription());
        DialogUtils.showMessageDialogWithAction(this, response.getMessage(),
                (dialog, which) -> setBalanceResult(response.getAccount().getAccountBalance()));
    }

    private void onPurchaseFailed(APIError error) {
        isPurchaseInProgress = false;
        progressLayout.setVisibility(View.GONE);
        // Card and payment errors that carry an announcement show it. Other errors go to the
        // shared handler, and the generic error dialog is used only when that handler returns
        // false.
        if ((error instanceof CreditCardInvalid || error instanceof PaymentError) && error.getAnnouncement() != null) {
            showAnnouncement(error.getAnnouncement());
        } else if (!ErrorAnnouncementHandler.handleApiError(this, error)) {
            showError(error, null);
        }
    }

    /**
     * The fragment calls this once the rider confirms the change, and the request is sent from
     * there.
     */
    @Override
    public void onAutoRenewConfirmed() {
        toggleAutoRenew();
    }
}
