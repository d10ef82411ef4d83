/*
 * Shows the profile selected by EXTRA_PERSONA_ID, or the current one when the extra is absent. The
 * profile is read again from AccountUtils each time it is needed. The email and payment rows open
 * their editors, and any return re-runs refreshView, so changes stored by those screens appear
 * here. Removal goes through a confirm dialog and DeletePersonaRequest. On success the returned
 * profiles are stored and the screen finishes with RESULT_OK. On failure an authentication error
 * goes to the login handling and any other error to a dialog.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mparticle.MParticle;

import via.rider.ViaRiderApplication;
import via.rider.dialog.ConfirmDialog;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.NetworkUtils;
import viavan.rider.R;

/**
 * One of the rider's profiles: its email and default payment method, each opening its editor, and,
 * for a business profile, removal. The remove button sits at the bottom (btnRemoveProfileFake) and
 * moves up (btnRemoveProfile) while the keyboard is open.
 */
public class EditProfileActivity extends BaseToolbarActivity {

    /**
     * Carries a long profile id.
     */
    static final String EXTRA_PERSONA_ID = "via.rider.activities.EditProfileActivity.EXTRA_PERSONA_ID";

    AccountUtils.ProfileFlowType profileFlowType = AccountUtils.ProfileFlowType.EDIT_PERSONAL_PROFILE;
    /**
     * Null means the current profile.
     */
    private Long personaId;
    private View progressLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.edit_profile_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hasExtra check keeps "no id" (null) apart from a passed id. The -1 default is never
        // used.
        personaId = getIntent().hasExtra(EXTRA_PERSONA_ID) ? getIntent().getLongExtra(EXTRA_PERSONA_ID, -1L) : null;
        PersonaInfo persona = persona();
        // Any type other than PERSONAL is treated as a business profile.
        if (persona != null && persona.getPersonaType() != PersonaType.PERSONAL) {
            profileFlowType = AccountUtils.ProfileFlowType.EDIT_BUSINESS_PROFILE;
        }
        progressLayout = findViewById(R.id.progress_layout);
        findViewById(R.id.tvProfileEmail).setOnClickListener(v -> {
            Intent intent = new Intent(this, EditPersonaInfoActivity.class);
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", persona());
            startSlideActivityForResult(intent, 1);
        });
        findViewById(R.id.tvProfilePaymentMethod).setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangePaymentMethodActivity.class);
            // The flow type travels as its ordinal, so the receiver must read it back against the
            // same enum order.
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profileFlowType.ordinal());
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", persona());
            startSlideActivityForResult(intent, 2);
        });
        // The same listener on both buttons, so the confirm dialog opens from whichever position
        // is showing.
        View.OnClickListener remove = v -> new ConfirmDialog(this, this::removeProfile,
                getString(R.string.profile_remove_confirmation), null, null, 0).show();
        findViewById(R.id.btnRemoveProfile).setOnClickListener(remove);
        findViewById(R.id.btnRemoveProfileFake).setOnClickListener(remove);
        KeyboardVisibilityUtils.addKeyboardListener(this, new RemoveProfileVisibilityListener(this));
        refreshView();
    }

    /**
     * Refreshes whatever the request code or result, so a cancelled editor also leads to a
     * refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshView();
    }

    private PersonaInfo persona() {
        return personaId != null ? AccountUtils.getPersonaById(personaId) : AccountUtils.getCurrentPersona();
    }

    /** Shows the profile as the account holds it now; only a business profile can be removed. */
    void refreshView() {
        PersonaInfo persona = persona();
        // A profile no longer found, for example one just removed, closes the screen.
        if (persona == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvProfileEmail)).setText(persona.getEmail());
        // A missing default id, or an id not found among the payment methods, shows the "no
        // payment method" text.
        PaymentMethodDetails method = persona.getDefaultPaymentMethodId() == null ? null
                : AccountUtils.findPaymentMethod(persona.getDefaultPaymentMethodId());
        ((TextView) findViewById(R.id.tvProfilePaymentMethod)).setText(method == null
                ? getString(R.string.profile_no_payment_method) : AccountUtils.getPaymentMethodDisplayName(method));
        boolean removable = persona.getPersonaType() != PersonaType.PERSONAL;
        findViewById(R.id.btnRemoveProfileFake).setVisibility(removable ? View.VISIBLE : View.GONE);
        // The raised copy starts hidden on every refresh, and the bottom one shows only for a
        // removable profile.
        findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
    }

    private void removeProfile() {
        // Checked before the analytics event and the overlay, so going offline leaves no overlay
        // up and logs no click.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showOfflineDialog(this);
            return;
        }
        Analytics.logEventWithAttributes("remove_profile_click", MParticle.EventType.Other, new ProfileTypeParams(this));
        progressLayout.setVisibility(View.VISIBLE);
        // The profile is read again at send time, and its id is what gets removed.
        new DeletePersonaRequest(getCredentials(), getCityId(), getGeocoder(), persona().getPersonaId(), response -> {
            progressLayout.setVisibility(View.GONE);
            // The returned list replaces the stored profiles, so persona() no longer finds the
            // removed one.
            ViaRiderApplication.getInstance().getSettingsManager().setPersonas(response.getPersonas());
            Analytics.logEventWithAttributes("remove_profile_success", MParticle.EventType.Other, new ProfileTypeMap(this));
            setResult(RESULT_OK);
            finish();
        }, error -> {
            progressLayout.setVisibility(View.GONE);
            Analytics.logEventWithAttributes("remove_profile_failure", MParticle.EventType.Other, new BusinessProfileErrorMap(this, error));
            if (error instanceof AuthError) {
                AuthErrorHandler.handle(this, (AuthError) error);
            } else {
                // Non-authentication errors show the server's message in a confirm dialog.
                new ConfirmDialog(this, new EditProfileDialogCallback(this), error.getMessage(), null, null, 0).show();
            }
        }).send();
    }
}
