/*
 * Edits the email stored on one persona and returns it to the caller. onCreate reads the persona
 * and an optional card id from the intent, fills in the email field and leaves the action button
 * disabled until the text differs from the original. Tapping the button checks connectivity and
 * calls saveEmail. saveEmail sends an UpdatePersonaRequest with the new email, stores the returned
 * personas in the SettingsManager and finishes with RESULT_OK and the email.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.TextChangeWatcher;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.config.FeatureFlags;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.AccountUtils;
import via.rider.util.DialogUtils;

import viavan.rider.R;

public class EditPersonaInfoActivity extends BaseToolbarActivity {

    private static final Logger LOG = Logger.getLogger(EditPersonaInfoActivity.class);
    CustomEditText emailField;
    private View progressLayout;
    private CustomTextView titleView;
    protected CustomTextView actionButton;
    private PersonaInfo personaInfo;
    /**
     * -1 means the caller chose no card; saveEmail then looks up the persona's card through
     * AccountUtils.
     */
    private long selectedCardId = -1;
    /**
     * Enables the button only while the text differs from email, which onCreate sets from the
     * persona.
     */
    private TextChangeWatcher emailWatcher = new TextChangeWatcher() {

        @Override
        public void onTextChanged(String text) {
            actionButton.setEnabled(!email.equals(text));
        }
    };
    String email;
    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override

    public int getLayoutRes() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar_edit_account;
    }

    /**
     * Does nothing without a persona. The new PersonaInfo keeps the persona's id, type and
     * auto-renew/auto-refill flags and replaces only the email and the card id.
     */
    public void saveEmail() {
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);
            long cardId = selectedCardId == -1 ? AccountUtils.getCardIdForPersona(personaInfo.getPersonaId()) : selectedCardId;

            PersonaInfo newPersonaInfo = new PersonaInfo(personaInfo.getPersonaId(), emailField.getText().toString(), cardId, personaInfo.getPersonaType(), personaInfo.isAutorenew(), personaInfo.isAutorefill());
            new UpdatePersonaRequest(getCredentials(), getCityId(), getGeocoder(), newPersonaInfo, null, personasResponse -> {
                // The server's persona list replaces the stored one before the result is returned.
                ViaRiderApplication.getInstance().getSettingsManager().updatePersonas(personasResponse.getPersonas());
                progressLayout.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailField.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }, throwable -> {
                progressLayout.setVisibility(View.GONE);
                // Rethrown so auth errors go to AuthErrorHandler while other API errors show a
                // dialog. The overlay is hidden first in both cases.
                try {
                    throw throwable;
                } catch (AuthError authError) {
                    AuthErrorHandler.handleAuthError(this, authError);
                } catch (APIError e) {
                    showErrorDialog(throwable, null);
                }
            }).send();
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO")) {
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
        }
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID")) {
            selectedCardId = getIntent().getLongExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1);
        }
        emailField = findViewById(R.id.etEmail);
        emailField.addTextChangedListener(emailWatcher);
        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.profile_edit_email));

        if (actionButton != null) {
            actionButton.setOnClickListener(v -> {
                if (!NetworkUtils.isNetworkConnected(this)) {
                    // When offline, the tap shows a dialog instead of saving, and the button is
                    // enabled again once the dialog's button is pressed.
                    DialogUtils.showNoConnectionDialog(this, (dialog, which) -> actionButton.setEnabled(true));
                    return;
                }
                saveEmail();
            });
        }
        if (personaInfo != null) {
            email = personaInfo.getEmail();
            emailField.setText(email);
            // Starts disabled until the rider changes the prefilled email.
            actionButton.setEnabled(false);
            findViewById(R.id.email).setVisibility(View.VISIBLE);
            // Puts the cursor at the end of the prefilled text.
            emailField.setSelection(emailField.getText().length());
        }
        findViewById(R.id.ivBottom).setVisibility(FeatureFlags.showBottomIcon.isEnabled() ? View.VISIBLE : View.GONE);
    }
}
