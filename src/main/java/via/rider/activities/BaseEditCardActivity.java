/*
 * Lists the rider's payment methods in a RecyclerView and handles the adapter's callbacks to make
 * a method the default, remove it, edit it or add a new one. reloadProfile sends an account
 * request whose listener stores the response and calls displayPaymentMethods, which filters and
 * orders the list, rebuilds PaymentMethodsAdapter and then calls the subclass hook
 * onPaymentMethodsLoaded. A change of default goes through a confirmation dialog to
 * updatePersonaDefault, which records the from and to ids that trackPaymentEvent later reports.
 * Editing and adding open EditPaymentMethodsActivity with request code 4, and onActivityResult
 * handles what it returns. progressLayout is shared busy state: network steps show it, callbacks
 * hide it, and finish is ignored while it is visible.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;
import com.tracking.sdk.model.enums.ActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.adapters.PaymentMethodsAdapter;
import via.rider.analytics.screen.ScreenName;
import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CardDoesNotBelongToRiderError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.AutoRefillRequest;
import via.rider.frontend.request.AutoRenewRequest;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.DeleteCardRequest;
import via.rider.frontend.request2.UpdatePersonaRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.CreditCardResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.listeners.PaymentMethodsListener;
import via.rider.model.FailureInvestigation;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.SafeCall;
import viavan.rider.R;

/*
Base activity that lists the rider's payment methods and lets the rider add, edit, remove them or pick a default one
 */
public abstract class BaseEditCardActivity extends PaymentBaseActivity implements PaymentMethodsListener {

    static final Logger LOG = Logger.create(EditCreditCardActivity.class);
    /**
     * Overlay shown while a request is running. Besides the visual effect, finish() checks it, so
     * any path that should close the screen must hide it first.
     */
    protected RelativeLayout progressLayout;
    private View cardShortInfoContainer;
    protected RecyclerView cardsRecyclerView;
    protected View createButton;
    /**
     * Last account response shown. Its payment method list is sorted in place, and it is passed
     * whole to EditPaymentMethodsActivity when editing or adding.
     */
    private GetAccountResponse userProfile;
    /**
     * Replaced by a new adapter on every displayPaymentMethods call, so adapter state such as the
     * selected id does not survive a reload.
     */
    private PaymentMethodsAdapter paymentMethodsAdapter;
    /**
     * Read from the intent in onCreate and forced to null when personas are disabled. Null means
     * no profile flow: corporate-only cards are then not filtered, and showNewDefaultNotice takes
     * its no-flow branches.
     */
    protected AccountUtils.ProfileFlowType profileFlowType;
    /**
     * Makes the location request run only once, on whichever of onConnected and onConnectionFailed
     * arrives first. The other callback then skips it.
     */
    private boolean apiConnectPending = true;
    protected PersonaInfo personaInfo;
    /**
     * onCreate always overwrites this, with Billing when the intent carries no screen extra, so
     * NotAvailable lasts only until then.
     */
    protected ScreenName accessFromScreen = ScreenName.NotAvailable;
    /**
     * -1 is the "unset" marker. While it is unset, resolvePersonaId may compute a value from
     * personaInfo; otherwise this value is returned as is.
     */
    protected long cachedPersonaId = -1L;
    /**
     * Set by updatePersonaDefault just before the request is sent and read by trackPaymentEvent,
     * which reports -1 as "N/A".
     */
    protected long fromPaymentMethodId = -1L;
    protected long toPaymentMethodId = -1L;
    /**
     * Forwarded to EditPaymentMethodsActivity only when it is non-null and non-empty.
     */
    ArrayList<String> ccBins;
    protected View paymentDefaultsLayout;
    /**
     * Set in onCreate. askSetDefaultCard reads its auto-refill and auto-renew flags, so default
     * selection must not happen before onCreate.
     */
    protected RiderConfigurationRepository config;

    @Override
    public int getLayoutRes() {
        return R.layout.edit_credit_card_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Gives Play services a chance to resolve the failure, then still starts the location step
     * through the failure listener, so the screen goes on either way.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        LOG.error("onConnectionFailed()");

        // Only a failure with a resolution starts the resolution activity. If the intent cannot be
        // sent, the error is only logged and the code goes on.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                LOG.error("connection failed: " + e);
            }
        } else {
            LOG.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }

        // The flag is cleared before the request so that a later onConnected does not start a
        // second location request.
        if (apiConnectPending) {
            apiConnectPending = false;
            requestLocationThen(new ConnectionFailedListener(this),
                    new FailureInvestigation(getClass(), "onApiClientConnectionFailed"));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        LOG.debug("onConnected()");
        // Same one-shot guard as in onConnectionFailed. Whichever callback comes first clears the
        // flag and supplies its own listener.
        if (apiConnectPending) {
            apiConnectPending = false;
            requestLocationThen(new ConnectedListener(this),
                    new FailureInvestigation(getClass(), "onApiClientConnected"));
        }
    }

    /**
     * Does nothing when either the cached profile or the new account is null. Otherwise it puts
     * the new account into the cached profile and sorts its payment methods in place with
     * CardSortComparator.
     */
    private void applyRiderAccount(RiderAccount riderAccount) {
        if (userProfile != null && riderAccount != null) {
            userProfile.setRiderAccount(riderAccount);
            Collections.sort(userProfile.getRiderAccount().getPaymentMethodDetails(), new CardSortComparator(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before anything else so that config is ready for the dialogs opened from list
        // callbacks.
        config = getRiderConfigurationRepository();

        cardsRecyclerView = findViewById(R.id.rvCards);
        cardShortInfoContainer = findViewById(R.id.card_short_info_container);
        // progressLayout must be found before loadUserProfile sends its request, because that
        // request's error listener hides this view.
        progressLayout = findViewById(R.id.progress_layout);

        loadUserProfile();

        // The overlay is shown after the request is sent; it stays up until a listener or
        // displayPaymentMethods hides it.
        progressLayout.setVisibility(View.VISIBLE);
        createButton = findViewById(R.id.btnCreate);
        paymentDefaultsLayout = findViewById(R.id.includePaymentDefaultsLayout);
        // The defaults section may be missing from the layout. When present, it is shown only when
        // personas are enabled.
        if (paymentDefaultsLayout != null) {
            paymentDefaultsLayout.setVisibility(AccountUtils.isPersonasEnabled() ? View.VISIBLE : View.GONE);
        }

        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA")) {
            // The ordinal default is used only if the key holds no int, because hasExtra has
            // already confirmed that the key exists.
            profileFlowType = AccountUtils.ProfileFlowType.fromOrdinal(getIntent().getIntExtra(
                    "via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA",
                    AccountUtils.ProfileFlowType.EDIT_PERSONAL_PROFILE.ordinal()));
        }

        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA")) {
            personaInfo = (PersonaInfo) getIntent()
                    .getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA");
        }

        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA")) {
            // An explicit source screen from the caller; without one, analytics and the add-card
            // screen see Billing.
            accessFromScreen = (ScreenName) getIntent()
                    .getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA");
        } else {
            accessFromScreen = ScreenName.Billing;
        }

        AddCardPageViewParams pageViewParams = new AddCardPageViewParams(this);
        // Logged on every creation of the activity, including re-creation, since it runs
        // unconditionally in onCreate.
        Analytics.logEventWithAttributes("addPaymentCardPageView", MParticle.EventType.Navigation, pageViewParams);

        // without personas there is no profile flow
        if (!AccountUtils.isPersonasEnabled()) {
            // Placed after the intent extra is read so that it overrides any flow type passed in.
            profileFlowType = null;
        }
    }

    @Override
    public void onMakePrimary(PaymentMethodDetails paymentDetails) {
        // APPLE_PAY can never become the default here: only a message is shown.
        if (PaymentMethodType.APPLE_PAY.equals(paymentDetails.getPaymentMethod())) {
            showApplePayUnsupported(paymentDetails.getPaymentMethod());
        } else {
            // In flows that are not default selection, this ends up changing the adapter selection
            // rather than asking anything; see askSetDefaultCard.
            askSetDefaultCard(paymentDetails);
        }
    }

    private boolean maybeShowAutorenewDialog() {
        // Persona resolution: the persona this screen was opened for is looked up again by id, and
        // the current persona is used when that yields nothing.
        PersonaInfo persona = null;

        if (personaInfo != null) {
            persona = AccountUtils.getPersonaById(personaInfo.getPersonaId());
        }

        if (persona == null) {
            persona = AccountUtils.getCurrentPersona();
        }

        // Returns true only when the auto-renew dialog was shown; its yes and no listeners take
        // over from there.
        if (persona != null && persona.isAutorenew()) {

            DialogUtils.showConfirmationDialog(this,
                    getString(R.string.edit_card_enable_autorenew_viapass_for_new_default, ViaRiderApplication.getInstance().getSettingsManager().getSubscriptionBrandName()),
                    getString(R.string.yes),
                    new AutoRenewYesClickListener(this),
                    getString(R.string.no),
                    new AutoRenewNoClickListener(this),
                    false);

            return true;
        } else {
            // With no dialog, ChangePaymentMethodActivity closes. finish() does nothing while the
            // progress overlay is visible.
            if (this instanceof ChangePaymentMethodActivity) {
                finish();
            }
        }

        return false;
    }

    private boolean maybeShowAutorefillDialog() {
        PersonaInfo persona = null;

        if (personaInfo != null) {
            persona = AccountUtils.getPersonaById(personaInfo.getPersonaId());
        }

        if (persona == null) {
            persona = AccountUtils.getCurrentPersona();
        }

        // Same persona resolution as the auto-renew check, but this branch has no fallback finish
        // for ChangePaymentMethodActivity.
        if (persona != null && persona.isAutorefill()) {

            DialogUtils.showConfirmationDialog(this,
                    getString(R.string.edit_card_enable_autorefill_for_new_default),
                    getString(R.string.yes),
                    new AutoRefillYesClickListener(this),
                    getString(R.string.no),
                    new AutoRefillNoClickListener(this),
                    false);

            return true;
        }

        return false;
    }

    /**
     * Shows at most one prompt, and auto-refill comes first. For a persona with both auto-refill
     * and auto-renew on, only the auto-refill dialog appears; auto-renew is checked only when that
     * one was not shown.
     */
    protected void showDefaultPromptsIfNeeded() {
        if (!maybeShowAutorefillDialog()) {
            maybeShowAutorenewDialog();
        }
    }

    /**
     * A null response is ignored, which leaves the progress overlay as it was. Otherwise the
     * response becomes userProfile and the whole list and adapter are rebuilt from it.
     */
    protected void displayPaymentMethods(GetAccountResponse profileResponse) {
        if (profileResponse == null) {
            return;
        }

        this.userProfile = profileResponse;

        if (userProfile.getRiderAccount().getPaymentMethodDetails() != null &&
                !userProfile.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            // Sorts the account's own list in place, so the order persists in userProfile and in
            // what is passed to the edit screen.
            Collections.sort(userProfile.getRiderAccount().getPaymentMethodDetails(), new RideIdComparator(this));
        }

        if (createButton != null) {
            // The create button is only ever disabled here, when no id could be resolved; this
            // method never enables it again.
            if (resolvePersonaId() == -1L) {
                createButton.setEnabled(false);
            }
        }

        List<PaymentMethodDetails> paymentMethodDetails = new ArrayList<>();
        // A PERSONAL persona inside a profile flow hides corporate-only cards. A method without
        // viewable card details, for example a wallet method, is always kept.
        if (userProfile.getRiderAccount().getPaymentMethodDetails() != null
                && personaInfo != null && personaInfo.getPersonaType() == PersonaType.PERSONAL && profileFlowType != null) {
            for (PaymentMethodDetails paymentDetails : userProfile.getRiderAccount().getPaymentMethodDetails()) {
                if (paymentDetails.getViewableCardDetails() == null || !paymentDetails.getViewableCardDetails().isCorporateOnly()) {
                    paymentMethodDetails.add(paymentDetails);
                }
            }
        } else if (userProfile.getRiderAccount().getPaymentMethodDetails() != null) {
            // In every other case all methods are shown; a null list yields an empty adapter.
            paymentMethodDetails.addAll(userProfile.getRiderAccount().getPaymentMethodDetails());
        }

        // Google Pay goes first
        Collections.sort(paymentMethodDetails, (o1, o2) -> {
            boolean firstIsGooglePay = PaymentMethodType.GOOGLE_PAY.equals(o1.getPaymentMethod());
            boolean secondIsGooglePay = PaymentMethodType.GOOGLE_PAY.equals(o2.getPaymentMethod());

            // Boolean.compare(second, first) is negative when only o1 is GOOGLE_PAY, so that
            // method moves up. Collections.sort is stable, so [card A, GOOGLE_PAY, card B] becomes
            // [GOOGLE_PAY, card A, card B] and keeps the earlier order among the cards.
            return Boolean.compare(secondIsGooglePay, firstIsGooglePay);
        });

        // The adapter receives the resolved default id, so the row for the persona's current
        // default can be marked.
        paymentMethodsAdapter = new PaymentMethodsAdapter(this, getProfileFlowType(), paymentMethodDetails,
                resolvePersonaId(), this);
        paymentMethodsAdapter.setPersonaDefaultsEnabled(isPersonaDefaultsEnabled());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        cardsRecyclerView.setLayoutManager(layoutManager);
        cardsRecyclerView.setAdapter(paymentMethodsAdapter);

        // Hidden only after the adapter is attached, so the overlay covers the list while it is
        // being rebuilt.
        progressLayout.setVisibility(View.GONE);
        cardShortInfoContainer.setVisibility(View.VISIBLE);

        // Subclass hook that runs after every successful rebuild, including reloads after edits
        // and account changes.
        onPaymentMethodsLoaded();
    }

    private void askSetDefaultCard(PaymentMethodDetails paymentDetails) {
        // Only the default selection flow asks for confirmation. Any other flow, including a null
        // flow type, goes to removePaymentMethod, which just selects the method in the adapter.
        if (AccountUtils.isDefaultSelectionFlow(profileFlowType)) {
            String message = getString(R.string.edit_card_set_default_confirmation);

            // A method that is not a credit card may get a warning in place of the plain text. A
            // null method type falls through to the credit-card branch.
            if (paymentDetails.getPaymentMethod() != null && (!PaymentMethodType.CREDIT_CARD.equals(paymentDetails.getPaymentMethod()))) {

                PersonaInfo persona = null;

                if (personaInfo != null) {
                    persona = AccountUtils.getPersonaById(personaInfo.getPersonaId());
                }

                if (persona == null) {
                    persona = AccountUtils.getCurrentPersona();
                }

                if (persona != null) {
                    String methodDisplayName = AccountUtils.getPaymentMethodDisplayName(paymentDetails);
                    // The auto-refill warning is checked before the auto-renew warning: with both
                    // flags on and both config switches off, the rider sees only the auto-refill
                    // text.
                    if (persona.isAutorefill() && !this.config.isAutoRefillWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorefill_ride_credit_warning, methodDisplayName);
                    } else if (persona.isAutorenew() && !this.config.isAutoRenewWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorenew_viapass_warning, methodDisplayName);
                    }
                }
            } else {
                // The personal or business wording is used only when there are several personas
                // and the screen was opened for a specific persona; otherwise the generic text set
                // above stays.
                if (AccountUtils.hasMultiplePersonas()) {

                    if (personaInfo != null) {
                        message = getString(
                                personaInfo.getPersonaType() == PersonaType.PERSONAL ?
                                        R.string.edit_card_set_default_personal_confirmation :
                                        R.string.edit_card_set_default_business_confirmation);
                    }
                }
            }

            // Only "yes" changes anything. "No" only logs and leaves the current default as it is.
            DialogUtils.showConfirmationDialog(this, message, getString(R.string.yes), (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                LOG.debug("askSetDefaultCard, Change default card confirmed: " + profileFlowType);
                setCardAsDefault(paymentDetails);
            }, getString(R.string.no), (dialogInterface, i) -> {
                LOG.debug("Change default card denied");
            }, false);
        } else if (paymentMethodsAdapter != null) {
            removePaymentMethod(paymentDetails);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4 is the request code used when starting EditPaymentMethodsActivity for both editing and
        // adding.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A successful result without data is ignored, so the list is not reloaded.
                    onEditCardResult(data,
                            (CreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"));
                }
            } else if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR")) {
                try {
                    // Rethrowing the error dispatches on its runtime type. The catch clauses must
                    // stay ordered from most specific to APIError, or the specific handlers would
                    // never be reached.
                    throw (APIError) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR");
                } catch (CardDoesNotBelongToRiderError error) {
                    LOG.error(error.getMessage());

                    if (data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD")) {
                        final PaymentMethodDetails originCard = (PaymentMethodDetails) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD");
                        if (originCard != null) {
                            // The card did not belong to the rider: the account is fetched again
                            // to see whether the card is still there.
                            fetchProfile(
                                    response -> {
                                        // The refreshed account is saved globally before the list
                                        // is checked.
                                        ViaRiderApplication.getInstance().getSettingsManager().setAccount(response);
                                        progressLayout.setVisibility(View.GONE);
                                        if (response.getRiderAccount().getPaymentMethodDetails() != null &&
                                                !response.getRiderAccount().getPaymentMethodDetails().isEmpty()) {

                                            for (PaymentMethodDetails paymentMethodDetails : response.getRiderAccount().getPaymentMethodDetails()) {
                                                // A refreshed method counts as the original card if
                                                // it is a credit card with the same last four
                                                // digits, or if it has the same id. The first match
                                                // redisplays the list and stops the loop.
                                                if ((PaymentMethodType.CREDIT_CARD.equals(paymentMethodDetails.getPaymentMethod()) &&
                                                        paymentMethodDetails.getViewableCardDetails().getLastFourDigits().
                                                                equals(originCard.getViewableCardDetails().getLastFourDigits()))
                                                        ||
                                                        paymentMethodDetails.getId().equals(originCard.getId())) {
                                                    displayPaymentMethods(response);
                                                    return;
                                                }
                                            }

                                            // Shown only when the refreshed list is non-empty but
                                            // nothing matched. With an empty or null list, only
                                            // the overlay is hidden.
                                            DialogUtils.showMessageDialog(BaseEditCardActivity.this, error.getMessage());
                                        }
                                    },
                                    new FailureInvestigation(getClass(), "onActivityResult")
                            );
                        }
                    }
                } catch (AuthError error) {
                    AuthErrorHandler.handle(this, error);
                } catch (TException error) {
                    DialogUtils.showMessageDialog(this, error.getMessage());
                } catch (APIError error) {
                    showErrorDialog(error, null);
                }
            }
        }
        // Called for every request code and result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void logRemoveCardClick(PaymentMethodDetails paymentDetails) {
        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSettingsManager().getUserProfile();
        // The persona list is read through SafeCall; if that yields null, no persona types are
        // reported.
        List<PersonaInfo> personaInfoList = SafeCall.get(() -> accountResponse.getPersonas().getPersonas());

        List<String> personaTypes = new ArrayList<>();
        if (personaInfoList != null) {
            for (PersonaInfo persona : personaInfoList) {
                // Collects the type names of every persona whose default is this method. A card
                // that is the default for two personas adds two names.
                if (paymentDetails.getId().equals(persona.getDefaultPaymentMethodId())) {
                    personaTypes.add(persona.getPersonaType().name());
                }
            }
        }

        RemoveCardClickParams eventParams = new RemoveCardClickParams(this, paymentDetails, personaTypes);
        Analytics.logEventWithAttributes("removePaymentCard_click", MParticle.EventType.Transaction, eventParams);
    }

    private void askRemoveCard(PaymentMethodDetails paymentDetails) {
        // The click is logged before the switch, so it is recorded even when no dialog follows.
        logRemoveCardClick(paymentDetails);
        switch (paymentDetails.getPaymentMethod()) {
            case CREDIT_CARD:
                // A credit card without viewable details gets no dialog and so cannot be removed
                // from here.
                if (paymentDetails.getViewableCardDetails() != null) {
                    confirmRemoveCard(paymentDetails, getString(R.string.edit_card_remove_confirmation,
                            paymentDetails.getViewableCardDetails().getLastFourDigits()));
                }
                break;
            default:
                // Every type other than credit card uses the same text, with no card digits.
                confirmRemoveCard(paymentDetails, getString(R.string.edit_card_remove_confirmation_gpay));
                break;
        }
    }

    private void confirmRemoveCard(final PaymentMethodDetails paymentDetails, String message) {
        // Only a confirmed "yes" sends the delete request.
        DialogUtils.showConfirmationDialog(this, message, getString(R.string.yes), (DialogInterface.OnClickListener) (dialogInterface, i) -> {
            LOG.debug("Remove card confirmed");
            deleteCard(paymentDetails);
        }, getString(R.string.no), (dialogInterface, i) -> {
            LOG.debug("Remove card denied");
        }, false);
    }

    private long resolvePersonaId() {
        // Computed only while cachedPersonaId is -1 and the flow is create or edit profile. It
        // then returns the default payment method id of the screen's persona; for example, persona
        // 7 gives the default payment method id of persona 7.
        if (cachedPersonaId == -1L && (AccountUtils.isCreateProfileFlow(profileFlowType) || AccountUtils.isEditProfileFlow(profileFlowType))) {
            if (personaInfo != null) {
                return AccountUtils.getDefaultPaymentMethodId(personaInfo.getPersonaId());
            }
        }

        // Otherwise the cached value is returned, which may still be -1; displayPaymentMethods
        // then disables the create button.
        return cachedPersonaId;
    }

    public abstract boolean isPersonaDefaultsEnabled();

    /**
     * removePaymentMethod calls this before it updates the adapter, with the id of the tapped
     * method.
     */
    public abstract void updateAdapterSelection(long paymentMethodId);

    protected void reloadProfile(FailureInvestigation failureInvestigation) {
        // The success listener stores and posts the account and then rebuilds the list. Errors go
        // to ProgressErrorListener, which hides the overlay.
        fetchProfile(new ProfileResponseListener(this), failureInvestigation);
    }

    @Override
    public void finish() {
        // While a request is pending, closing is ignored and only logged, so back presses and
        // programmatic finishes have no effect until the overlay is hidden.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            LOG.debug("Progress is shown");
        } else {
            super.finish();
        }
    }

    public abstract AccountUtils.ProfileFlowType getProfileFlowType();

    protected void deleteCard(PaymentMethodDetails paymentDetails) {
        // Offline: only the offline dialog appears, and the overlay is not shown.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showOfflineDialog(this);
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);

        // The success and error callbacks both receive the removed method; they handle the list
        // and the overlay afterwards.
        new DeleteCardRequest(getCredentials(),
                paymentDetails.getId(), getCityId(), getGeocoder(),
                new DeleteCardSuccessCallback(this, paymentDetails),
                new DeleteCardErrorCallback(this, paymentDetails)).send();
    }

    protected void removePaymentMethod(PaymentMethodDetails paymentDetails) {
        // Subclass state is updated first, then the adapter, which may be null before the first
        // display.
        updateAdapterSelection(paymentDetails.getId());
        if (paymentMethodsAdapter != null) {
            paymentMethodsAdapter.setSelectedPaymentMethodId(paymentDetails.getId());
        }
    }

    private void fetchProfile(final ResponseListener<GetAccountResponse> responseListener, FailureInvestigation failureInvestigation) {
        // Shown before the network check; the offline branch hides it again so that the dialog's
        // finish is not ignored.
        progressLayout.setVisibility(View.VISIBLE);

        if (!NetworkUtils.isNetworkConnected(this)) {
            // The dialog's listener finishes the screen. The progress overlay made visible above
            // is hidden first so that finish is not ignored.
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showNoNetworkDialog(this, new FinishOnClickListener(this));
            return;
        }

        // On success, the caller's listener is responsible for hiding the overlay, as
        // displayPaymentMethods does for a non-null response.
        new AccountRequest(getCredentials(),
                getCityId(), getGeocoder(), false, responseListener, new ProgressErrorListener(this))
                .setFailureInvestigation(failureInvestigation)
                .send();
    }

    public void setCardAsDefault(PaymentMethodDetails paymentDetails) {
        // No last four digits are passed, so the persona update carries no PaymentInfo.
        updatePersonaDefault(paymentDetails, null);
    }

    public abstract void onPaymentMethodsLoaded();

    @Override
    public void onRemove(PaymentMethodDetails paymentDetails) {
        askRemoveCard(paymentDetails);
    }

    @Override
    public void onPromoCodesClick() {
        // Promo codes open in their own screen with no result expected.
        startSlideActivity(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public void onItemClick(PaymentMethodDetails paymentDetails) {
        // APPLE_PAY gets only the unsupported message.
        if (PaymentMethodType.APPLE_PAY.equals(paymentDetails.getPaymentMethod())) {
            showApplePayUnsupported(paymentDetails.getPaymentMethod());
        } else if (PaymentMethodType.GOOGLE_PAY.equals(paymentDetails.getPaymentMethod())) {
            progressLayout.setVisibility(View.VISIBLE);
            // For GOOGLE_PAY, a payment nonce is requested for the ADD_PAYMENT_METHOD reason. Only
            // completion or error matters: either one hides the overlay, and the subscription is
            // tied to the activity through addSubscription.
            addSubscription(
                    requestNonceForProvider(new PaymentNonceRequest(0, "USD", true, false),
                            paymentDetails.getPaymentMethodType(), RequestReason.ADD_PAYMENT_METHOD, null, paymentDetails.getPaymentProviderType())
                            .toObservable().ignoreElements().subscribe(() -> {
                                LOG.debug("Linked to GPat card edit: nonce generated");
                                progressLayout.setVisibility(View.GONE);

                            }, (e) -> {
                                LOG.debug("Linked to GPat card edit: error or cancel");
                                progressLayout.setVisibility(View.GONE);
                            }));
        } else if (PaymentMethodType.CREDIT_CARD.equals(paymentDetails.getPaymentMethod())) {
            // A credit card opens the edit screen with the card, the cached profile and, if
            // present, the bins; the result comes back to onActivityResult under request code 4.
            Intent editCardIntent = new Intent(this, EditPaymentMethodsActivity.class);
            editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", paymentDetails);
            editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", userProfile);
            if (ccBins != null && !ccBins.isEmpty()) {
                editCardIntent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", ccBins);
            }

            startSlideActivityForResult(editCardIntent, 4);
        }
    }

    @Override
    public void onAddCreditCard() {
        // The tap is logged before the intent is built.
        Analytics.logAldabexEvent(ActionType.TAP, "ADD_PAYMENT_METHOD");

        Intent editCardIntent = new Intent(this, EditPaymentMethodsActivity.class);
        editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", userProfile);
        if (ccBins != null && !ccBins.isEmpty()) {
            editCardIntent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", ccBins);
        }

        editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFromScreen);

        // In a profile flow with a known persona, the new method is tied to that persona's id and
        // type. ChangePaymentMethodActivity without one passes SELF_BUSINESS; other screens pass
        // no persona.
        if (profileFlowType != null && personaInfo != null) {
            editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", personaInfo.getPersonaId());
            editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", personaInfo.getPersonaType());
        } else if (this instanceof ChangePaymentMethodActivity) {
            editCardIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.SELF_BUSINESS);
        }

        startSlideActivityForResult(editCardIntent, 4);
    }

    private void updatePersonaDefault(final PaymentMethodDetails details, String gpayLastFour) {
        // Offline: only the offline dialog appears, and no ids or overlay change.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showOfflineDialog(this);
            return;
        }

        PersonaInfo persona = AccountUtils.getCurrentPersona();
        // If there is no screen persona and no current persona, the method returns silently with
        // no request.
        if (personaInfo != null) {
            //the persona this screen was opened for takes precedence over the current one
            persona = personaInfo;
        } else if (persona == null) {
            return;
        }

        Long defaultPMD = details.getId();

        //we make default id to be null if chosen card is already set as default
        if (details.getId().equals(persona.getDefaultPaymentMethodId())) {
            defaultPMD = null;
        }

        progressLayout.setVisibility(View.VISIBLE);

        // A copy of the persona with only the default changed; email, type, auto-renew and
        // auto-refill are carried over unchanged.
        PersonaInfo updatePersona = new PersonaInfo(persona.getPersonaId(), persona.getEmail(), defaultPMD,
                persona.getPersonaType(), persona.isAutorenew(), persona.isAutorefill());

        // The "from" id is read before the request is sent, so analytics get the old default. The
        // "to" id is the tapped method even when the request clears the default.
        fromPaymentMethodId = AccountUtils.getDefaultPaymentMethodId(persona.getPersonaId());
        toPaymentMethodId = details.getId();

        // PaymentInfo is attached only when last four digits are given and non-empty.
        BaseNetworkRequest<UpdatePersonaResponse, UpdatePersonaRequest> updatePersonaRequest = new via.rider.frontend.request.UpdatePersonaRequest(getCredentials(), getCityId(), getGeocoder(), updatePersona,
                !TextUtils.isEmpty(gpayLastFour) ? new PaymentInfo(gpayLastFour, details.getPaymentMethod()) : null,
                new UpdatePersonaSuccessCallback(this, details),
                new UpdatePersonaErrorCallback(this, details));

        updatePersonaRequest.send();
    }

    @CallSuper
    protected void onEditCardResult(Intent resultIntent, CreditCardResponse creditCard) {
        // After an edit, the list is reloaded and the server's message is shown. After an add, the
        // list is reloaded and the rider may be offered the new method as default. In both cases
        // the dialog appears while the reload is still running.
        if (resultIntent.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false)) {
            reloadProfile(new FailureInvestigation(getClass(), "onEditCardResult::RESULT_EXTRA_IS_EDIT"));
            DialogUtils.showMessageDialog(this, creditCard.getMessage());
        } else {
            reloadProfile(new FailureInvestigation(getClass(), "onEditCardResult::else"));
            showNewDefaultNotice(creditCard.getPaymentMethodDetails());
        }
    }

    private void loadUserProfile() {
        // Offline, the request is skipped with no dialog.
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        // The success callback receives this activity; failures go to DefaultErrorListener, which
        // hides the overlay.
        new CommuterBenefitsRequest(getCredentials(),
                getCityId(),
                getGeocoder(),
                new CbBinsCallback(this),
                new DefaultErrorListener(this)).send();
    }

    final void toggleAutoRefill(boolean autoRefill) {
        // Offline: a dialog is shown, and no analytics event or request is sent.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog(this, new NoNetworkListener(this));
            return;
        }

        // The event name follows the requested state, so turning auto-refill off logs the
        // "disable" event.
        Analytics.logEventWithAttributes(autoRefill ?
                        "enable_ride_credit_auto_refill" :
                        "disable_ride_credit_auto_refill",
                MParticle.EventType.Other,
                new AutoRefillRideParams(this));

        progressLayout.setVisibility(View.VISIBLE);

        // On failure, AutoRefillErrorListener offers a retry and hides the overlay.
        new AutoRefillRequest(getCredentials(), getCityId(), autoRefill, getGeocoder(), null,
                new ProfileUpdateSuccessCallback(this),
                new AutoRefillErrorListener(this))
                .send();
    }

    final void toggleAutoRenew(boolean autoRenew) {

        // Same structure as toggleAutoRefill, with its own no-network listener and callbacks.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog(this, new AutoRenewNoNetworkListener(this));
            return;
        }

        // Logs with the same parameter class as auto-refill, only the event names differ.
        Analytics.logEventWithAttributes(autoRenew ?
                        "enable_via_pass_auto_renew" :
                        "disable_via_pass_auto_renew",
                MParticle.EventType.Other,
                new AutoRefillRideParams(this));

        progressLayout.setVisibility(View.VISIBLE);

        new AutoRenewRequest(getCredentials(), autoRenew, getCityId(), getGeocoder(),
                new AutoRenewSuccessCallback(this), new AutoRenewErrorListener(this))
                .send();
    }

    private void showNewDefaultNotice(PaymentMethodDetails details) {
        // Acts only in the default selection flow or with no flow at all; every other flow shows
        // nothing after adding a method.
        if (AccountUtils.isDefaultSelectionFlow(profileFlowType) || profileFlowType == null) {
            String message = null;
            //No profile flow and several payment methods: only notify
            if (profileFlowType == null && AccountUtils.getPaymentMethodsCount() > 1) {
                String editCardNotice = (PaymentMethodType.CREDIT_CARD.equals(details.getPaymentMethod())
                        && details.getViewableCardDetails() != null
                        && details.getViewableCardDetails().isCommuterBenefit()) ?
                        getString(R.string.edit_card_set_new_as_default_cb_notification) :
                        getString(R.string.edit_card_set_new_as_default_notification);
                DialogUtils.showInfoDialog(this, editCardNotice, getString(R.string.got_it), (DialogInterface.OnClickListener) null);
            } else {
                //No profile flow and a single payment method: offer to make it the default
                if (profileFlowType == null && AccountUtils.getPaymentMethodsCount() == 1) {
                    message = (PaymentMethodType.CREDIT_CARD.equals(details.getPaymentMethod())
                            && details.getViewableCardDetails() != null
                            && details.getViewableCardDetails().isCommuterBenefit()) ?
                            getString(R.string.edit_card_set_new_as_default_cb) :
                            getString(R.string.edit_card_set_new_as_default);
                } else {
                    //Profile flow: offer to make it the profile's default
                    if (profileFlowType != null && personaInfo != null && personaInfo.getPersonaType() != null) {
                        message = String.format(
                                getString((PaymentMethodType.CREDIT_CARD.equals(details.getPaymentMethod())
                                        && details.getViewableCardDetails() != null
                                        && details.getViewableCardDetails().isCommuterBenefit()) ?
                                        R.string.edit_card_set_new_as_default_cb_profile :
                                        R.string.edit_card_set_new_as_default_profile),
                                getString(personaInfo.getPersonaType().getTextId()).toLowerCase()
                        );
                    }
                }

                // A null or empty message means no dialog; for example, no flow with a count of
                // zero ends here silently.
                if (!TextUtils.isEmpty(message)) {
                    DialogUtils.showConfirmationDialog(this, message,
                            getString(R.string.yes),
                            new SetNewDefaultYesClickListener(this, details),
                            getString(R.string.no),
                            new SetNewDefaultNoClickListener(this),
                            false);
                }
            }
        }
    }

    private void showApplePayUnsupported(@NonNull PaymentMethodType paymentMethod) {
        // The same message is shown for any method type passed in.
        DialogUtils.showMessageDialog(this, getString(R.string.pm_cant_switch_to_apple_pay));
    }

    protected void trackPaymentEvent(String eventKey, String cardBin, boolean isCommuterBenefit, String cardDisplayName, String cardsStatus) {
        Map<String, String> attributes = new HashMap<>();

        // Every event carries a card type, a status and a display name; the bin is added only when
        // it is non-empty.
        String cardTypeValue = (isCommuterBenefit) ? "Commuter Benefits" : "Non Commuter Benefits";

        attributes.put("cardtype", cardTypeValue);
        attributes.put("status", cardsStatus);

        if (!TextUtils.isEmpty(cardBin)) {
            attributes.put("binnumber", cardBin);
        }

        attributes.put("display_name", cardDisplayName);

        PersonaInfo persona = personaInfo != null ? personaInfo : AccountUtils.getCurrentPersona();

        // Only the change-default event gets the profile type and the from and to ids. Any type
        // other than PERSONAL is reported as "Business", and a missing persona as "N/A".
        if ("changeDefaultPaymentCard".equals(eventKey)) {
            attributes.put("profile_type", persona != null ? (persona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business") : "N/A");
            // -1 is reported as "N/A": a move from no default to method 15 gives from "N/A" and to
            // "15".
            attributes.put("from_payment_method_id",
                    fromPaymentMethodId == -1L ? "N/A" : String.valueOf(fromPaymentMethodId));
            attributes.put("to_payment_method_id",
                    toPaymentMethodId != -1L ? String.valueOf(toPaymentMethodId) : "N/A");
        }

        Analytics.logEventWithAttributes(eventKey, MParticle.EventType.UserPreference, attributes);
    }

    private class ProfileResponseListener implements ResponseListener<GetAccountResponse> {
        private final Context context;

        public ProfileResponseListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(GetAccountResponse profileResponse) {
            // The account is stored and posted on the event bus before the list is rebuilt from
            // the same response.
            ViaRiderApplication.getInstance().getSettingsManager().setAccount(profileResponse);
            ViaRiderApplication.getInstance().getEventBus().post(profileResponse);
            displayPaymentMethods(profileResponse);
        }
    }

    private class ProgressErrorListener implements ErrorListener {
        private final Activity activity;

        private ProgressErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            // The overlay is hidden before the error is handled, so a handler that finishes the
            // screen is not blocked by finish().
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            } catch (AuthError e) {
                // Auth errors go to the shared handler; every other API error opens the standard
                // error dialog.
                AuthErrorHandler.handle(BaseEditCardActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, null);
            }
        }
    }

    private class AutoRefillErrorListener implements ErrorListener {

        private final Activity activity;

        private AutoRefillErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(BaseEditCardActivity.this, e);
            } catch (APIError e) {
                // Unlike the other listeners, this one gives the dialog a retry listener for the
                // auto-refill request.
                showErrorDialog(e, new AutoRefillRetryClickListener(BaseEditCardActivity.this));
            }

            // The overlay is hidden after the dialog is opened, in both branches.
            progressLayout.setVisibility(View.GONE);
        }
    }

    private class DefaultErrorListener implements ErrorListener {

        private final Activity activity;

        private DefaultErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(BaseEditCardActivity.this, e);
            } catch (APIError e) {
                // No retry is offered here; the dialog only reports the error.
                showErrorDialog(e, null);
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    /** An updated rider account (e.g. a card turned off by the server): the list shows it again. */
    void onAccountChanged(RiderAccount riderAccount) {
        // The new account is sorted with CardSortComparator, but displayPaymentMethods then sorts
        // it again and moves GOOGLE_PAY first, so the order on screen comes from that later pass.
        applyRiderAccount(riderAccount);
        // Before the first profile has been displayed, userProfile is null and nothing changes on
        // screen.
        if (userProfile != null) {
            displayPaymentMethods(userProfile);
        }
    }

    /** Tells the rider that one of the cards can no longer be used. */
    void displayCardDeactivatedNotification() {
        // A plain message dialog: the list itself is not reloaded here.
        DialogUtils.showMessageDialog(this, getString(R.string.edit_card_deactivated_notification));
    }
}
