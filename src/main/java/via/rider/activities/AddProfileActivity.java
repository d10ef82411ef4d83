/*
 * Screen that collects an email so the rider can add a business profile. Tapping next shows the
 * progress layout and sends a save-email request. On success, when the new profile flow flag is
 * on, it hands off to ChangePaymentMethodActivity with request code 21; otherwise it creates the
 * persona directly and returns RESULT_OK with an intent. Every response and error callback hides
 * the progress layout. Auth errors go to AuthErrorHandler and other API errors show a dialog.
 * fromAccount, read from the launching intent, picks which screen is reported as the origin of the
 * handoff.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import c.d.a.a.d.g_2;

import com.mparticle.MParticle;

import via.rider.ViaRiderApplication;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.CustomEditText;
import via.rider.components.TextChangeListener;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.SaveEmailRequest;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;

import viavan.rider.R;

public class AddProfileActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutRes() {
        return R.layout.profile_new_layout;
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
     * May be null when the layout has no tvNext view; onCreate checks for that before wiring the
     * click.
     */
    View nextButton;
    CustomEditText emailEditText;

    private View progressLayout;
    private View bottomImage;

    /**
     * Built at field initialisation with this activity and attached to the email field in
     * onCreate.
     */
    private TextChangeListener emailTextWatcher = new AddProfileTextWatcher(this);
    /**
     * Stays false unless the launching intent carries the from-account extra.
     */
    private boolean fromAccount;

    /**
     * Creates the persona from the entered email, using the NEW_SELF_BUSINESS_PROFILE flow's profile type.
     * On success it stores the returned personas and returns RESULT_OK to the caller. The
     * announcement and new persona id extras are added only when the response has them.
     */
    private void createProfile() {
        Analytics.logAldabexEvent(g_2.TAP, "NEW_PROFILE_IN_ACCOUNT");
        // Only the email and the profile type are filled in; the other persona fields are sent as
        // null, and nothing is sent until send() at the end of the chain.
        new AddPersonaRequest(getCredentials(), new PersonaInfo(null,
                emailEditText.getText().toString(),
                null,
                AccountUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE.getProfileType(),
                null,
                null),
                getCityId(),
                getGeocoder(), response -> {
            progressLayout.setVisibility(View.GONE);
            // The persona list in the settings manager is replaced before the result is set, so
            // the caller sees the new profile once this screen finishes.
            ViaRiderApplication.getInstance().getSettingsManager().setPersonas(response.getPersonas());
            Analytics.logEventWithAttributes("add_profile_success", MParticle.EventType.Other, new AddProfileTypeEventMap(this));

            Intent intent = new Intent();
            if (response.getAnnouncement() != null) {
                intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
            }
            if (response.getNewPersonaId() != null) {
                intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
            }
            setResult(RESULT_OK, intent);
            finish();
            },
                e -> {
            Analytics.logEventWithAttributes("add_profile_failure", MParticle.EventType.Other, new AddProfileBusinessEventMap(this));
            progressLayout.setVisibility(View.GONE);
            // Rethrowing e lets the catch clauses choose the handler by error type: auth errors go
            // to AuthErrorHandler, and any other APIError shows the generic error dialog.
            try {
                throw e;
            } catch (AuthError e1) {
                AuthErrorHandler.handle(this, e1);
            } catch (APIError e1) {
                showErrorDialog(e, null);
            }
        }).send();
    }

    private void saveProfileEmail() {
        new SaveEmailRequest(getCredentials(), emailEditText.getText().toString(), getGeocoder(),
                getCityId(),  response -> {
                    Analytics.logEventWithAttributes("add_profile_save_email_click", MParticle.EventType.Other, new AddProfileSaveEmailEventMap(this));
                    progressLayout.setVisibility(View.GONE);
                    // With the flag on, the email is only saved here and the profile is completed
                    // on the payment-method screen; with it off, the persona is created right
                    // away.
                    if (FeatureFlags.NewProfileFlow.isEnabled()) {
                        Intent intent = new Intent(this, ChangePaymentMethodActivity.class);
                        // This passes the enum ordinal, which the receiver reads back with
                        // ProfileFlowType.fromOrdinal.
                        intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", AccountUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE.ordinal());
                        intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA", emailEditText.getText().toString());
                        // fromAccount true reports Account as the origin screen, false (including
                        // when the extra was absent) reports Billing.
                        intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", fromAccount ? ScreenName.Account : ScreenName.Billing);
                        // Request code 21 is the one onActivityResult matches to pass the outcome
                        // back.
                        startSlideActivityForResult(intent, 21);
                    } else {
                        createProfile();
                    }
                },
                e -> {
                    Analytics.logEventWithAttributes("add_profile_save_email_click", MParticle.EventType.Other, new AddProfileSaveEmailErrorEventMap(this, e));
                    progressLayout.setVisibility(View.GONE);
                    try {
                        throw e;
                    } catch (AuthError ee) {
                        AuthErrorHandler.handle(this, ee);
                    } catch (APIError ee) {
                        showErrorDialog(e, null);
                    }
                }).send();
    }

    /**
     * Shows progress before the request starts; the save-email callbacks hide it again.
     */
    public void startSaveEmail() {
        progressLayout.setVisibility(View.VISIBLE);
        saveProfileEmail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 21 is forwarded with its data and closes this screen; a
        // cancel or any other code leaves the rider here to retry.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        // super is still called after finish() so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bottomImage = findViewById(R.id.ivBottom);
        // The decorative bottom image is shown only while the bottom image feature flag is
        // enabled.
        bottomImage.setVisibility(FeatureFlags.BottomImageFlag.isEnabled() ? View.VISIBLE : View.GONE);
        progressLayout = findViewById(R.id.progress_layout);
        nextButton = findViewById(R.id.tvNext);
        // When the layout has no tvNext view, no click listener is wired.
        if (nextButton != null) {
            nextButton.setOnClickListener(view -> startSaveEmail());
        }
        emailEditText = findViewById(R.id.etEmail);
        emailEditText.addTextChangedListener(emailTextWatcher);
        // Lets the email field scroll the scrollView into view inside this window when it is
        // edited.
        emailEditText.setupScrolling(getWindow(), findViewById(R.id.scrollView));

        // Without the extra, fromAccount keeps its default false.
        if (getIntent().hasExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT")) {
            fromAccount = getIntent().getBooleanExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", false);
        }
    }
}
