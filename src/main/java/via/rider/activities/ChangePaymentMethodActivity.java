/*
 * Keeps the marked card in selectedPaymentMethodId, with -1 meaning none, and lets the create
 * button take taps only once a card is marked. On save, an existing profile gets the card through
 * setCardAsDefault, with no network check here. A new profile is sent as an AddPersonaRequest. Its
 * success stores the returned personas and finishes with RESULT_OK, and its failure leaves the
 * screen open.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mparticle.MParticle;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.NetworkUtils;
import via.rider.util.DialogUtils;

/**
 * Picks the payment method of a business profile. For a new profile (the email comes in the
 * intent) the rider marks one of the cards and the profile is created with it; the new profile's id
 * and announcement go back to the caller. For an existing profile the marked card becomes its
 * default.
 */
public class ChangePaymentMethodActivity extends BaseEditCardActivity {

    /**
     * -1 is the marker for no card chosen yet; the button state and saveSelection both test
     * against it.
     */
    private long selectedPaymentMethodId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disabled until a card is marked, so the first tap can only come after
        // updateAdapterSelection.
        createButton.setEnabled(false);
        createButton.setOnClickListener(v -> saveSelection());
    }

    @Override
    public boolean isPersonaDefaultsEnabled() {
        return true;
    }

    @Override
    public void updateAdapterSelection(long paymentMethodId) {
        selectedPaymentMethodId = paymentMethodId;
        cachedPersonaId = paymentMethodId;
        createButton.setEnabled(true);
    }

    @Override
    public AccountUtils.ProfileFlowType getProfileFlowType() {
        // Without a flow type from the base class, the screen acts as creating a new self business
        // profile, so saving takes the AddPersona path.
        return profileFlowType != null ? profileFlowType : AccountUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE;
    }

    @Override
    public void onPaymentMethodsLoaded() {
        // After the methods load, the button stays enabled only if a card was already marked.
        createButton.setEnabled(selectedPaymentMethodId != -1L);
    }

    private void saveSelection() {
        if (selectedPaymentMethodId == -1L) {
            return;
        }
        if (!AccountUtils.isCreateProfileFlow(getProfileFlowType())) {
            // A marked id that matches no known method is skipped without a message.
            PaymentMethodDetails details = AccountUtils.findPaymentMethod(selectedPaymentMethodId);
            if (details != null) {
                setCardAsDefault(details);
            }
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showOfflineDialog(this);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        // The new persona carries only the email from the intent, the marked card and the flow's
        // profile type; the other fields stay null.
        PersonaInfo persona = new PersonaInfo(null,
                getIntent().getStringExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA"),
                selectedPaymentMethodId, getProfileFlowType().getProfileType(), null, null);
        new AddPersonaRequest(getCredentials(), persona, getCityId(), getGeocoder(), response -> {
            progressLayout.setVisibility(View.GONE);
            ViaRiderApplication.getInstance().getSettingsManager().setPersonas(response.getPersonas());
            Analytics.logEventWithAttributes("add_profile_success", MParticle.EventType.Other, new ChangePaymentProfileParams(this));
            Intent result = new Intent();
            // Each extra is added only when the response holds it, so the caller must handle a
            // result without them.
            if (response.getAnnouncement() != null) {
                result.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
            }
            if (response.getNewPersonaId() != null) {
                result.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
            }
            setResult(RESULT_OK, result);
            finish();
        }, error -> {
            progressLayout.setVisibility(View.GONE);
            Analytics.logEventWithAttributes("add_profile_failure", MParticle.EventType.Other, new ChangePaymentProfileParams(this));
            // Auth errors go to AuthErrorHandler; any other error shows the general dialog, and
            // the screen stays open for another try.
            if (error instanceof AuthError) {
                AuthErrorHandler.handle(this, (AuthError) error);
            } else {
                showErrorDialog(error, null);
            }
        }).send();
    }
}
