/*
 * Shows and edits the rider's account. onCreate wires each row to its editor and the logout
 * button. onResume calls sendRequest, which first paints the cached account, then fetches a fresh
 * one, stores it and repaints. showAccount fills the rows and rebuilds the business profile list;
 * toggleWav sends the wheelchair change from the cached profile and restores the switch when that
 * fails.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.entity.persona.PersonasInfo;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.model.FailureInvestigation;
import via.rider.util.ProfileNameFormatter;
import via.rider.util.WavToggle;
import viavan.rider.R;

/**
 * The rider's account from the side menu: photo, name, email and phone (each opening its editor), change password,
 * the wheelchair preference, the business profiles (each opening its page, and one to add) and log
 * out, which returns RESULT_OK so the map logs the rider out. The account is fetched on each return.
 */
public class ProfileActivity extends BaseUserPhotoActivity {

    private View progressLayout;
    private CompoundButton wavSwitch;
    private LinearLayout profilesList;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getAnalyticsName() {
        return "account";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAvatar(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        wavSwitch = findViewById(R.id.swWav);
        profilesList = findViewById(R.id.llProfiles);
        // Each row opens EditAccountInfoActivity in the mode for its field. The new value appears
        // when onResume fetches the account again.
        findViewById(R.id.tvProfileName).setOnClickListener(v -> edit(EditAccountInfoActivity.EditMode.NAME));
        findViewById(R.id.tvProfileEmail).setOnClickListener(v -> edit(EditAccountInfoActivity.EditMode.EMAIL));
        findViewById(R.id.tvProfilePhone).setOnClickListener(v -> edit(EditAccountInfoActivity.EditMode.PHONE));
        findViewById(R.id.tvChangePassword).setOnClickListener(v -> startSlideActivity(new Intent(this, ChangePasswordActivity.class)));
        findViewById(R.id.btnAddProfile).setOnClickListener(v -> startSlideActivity(new Intent(this, AddProfileActivity.class)
                .putExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", true)));
        findViewById(R.id.btnLogout).setOnClickListener(v -> {
            // RESULT_OK is the logout signal. Leaving by back keeps the default canceled result.
            setResult(RESULT_OK);
            finish();
        });
        // This is a click listener, not a change listener, so the setChecked calls in showAccount
        // and in the error paths send no request.
        wavSwitch.setOnClickListener(v -> toggleWav(wavSwitch.isChecked()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendRequest(new FailureInvestigation(ProfileActivity.class, "onResume"));
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        requestLocationThen(new ProfileConnectionListener(this), new FailureInvestigation(ProfileActivity.class, "onApiClientConnectionFailed"));
    }

    private void edit(EditAccountInfoActivity.EditMode mode) {
        startSlideActivity(new Intent(this, EditAccountInfoActivity.class).putExtra(EditAccountInfoActivity.EXTRA_EDIT_MODE, mode));
    }

    /** Fetches the account and shows it; until it comes the kept one is shown. */
    void sendRequest(FailureInvestigation failureInvestigation) {
        // Painting the cached response first keeps the screen filled during the fetch. showAccount
        // returns early when nothing is cached.
        showAccount(ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse());
        progressLayout.setVisibility(View.VISIBLE);
        // Both outcomes hide the progress layout. Only success replaces the stored account, so
        // after an error the old data stays on screen.
        fetchAccount(account -> {
            progressLayout.setVisibility(View.GONE);
            ViaRiderApplication.getInstance().getSettingsManager().setAccount(account);
            showAccount(account);
        }, error -> {
            progressLayout.setVisibility(View.GONE);
            if (error instanceof AuthError) {
                AuthErrorHandler.handle(this, (AuthError) error);
            } else {
                showErrorDialog(error, null);
            }
        }, failureInvestigation);
    }

    private PhoneUpdateRequest profile(GetAccountResponse account) {
        // Null when the response or its rider account is missing. showAccount treats that as
        // nothing to show, and toggleWav treats it as nothing to change.
        return account == null || account.getRiderAccount() == null ? null : account.getRiderAccount().getRiderProfile();
    }

    private void showAccount(GetAccountResponse account) {
        PhoneUpdateRequest profile = profile(account);
        if (profile == null) {
            return;
        }
        ((TextView) findViewById(R.id.tvProfileName)).setText(ProfileNameFormatter.getDisplayName(this, getRiderConfigurationRepository(), profile.getName()));
        ((TextView) findViewById(R.id.tvProfileEmail)).setText(profile.getContact().getEmail());
        ((TextView) findViewById(R.id.tvProfilePhone)).setText(profile.getContact().getPhone());
        wavSwitch.setChecked(profile.isWavRequired());
        // Rows are cleared before rebuilding, so the two calls per resume (cached, then fresh)
        // don't duplicate profiles.
        profilesList.removeAllViews();
        PersonasInfo personas = account.getPersonas();
        if (personas != null && personas.getPersonas() != null) {
            for (PersonaInfo persona : personas.getPersonas()) {
                // Personal personas get no row: one personal and two business personas yield two
                // rows.
                if (persona.getPersonaType() == PersonaType.PERSONAL) {
                    continue;
                }
                TextView row = new TextView(this);
                row.setText(persona.getEmail());
                // The lambda captures this loop's persona, so each row opens its own id.
                row.setOnClickListener(v -> startSlideActivity(new Intent(this, EditProfileActivity.class)
                        .putExtra(EditProfileActivity.EXTRA_PERSONA_ID, persona.getPersonaId())));
                profilesList.addView(row);
            }
        }
    }

    private void toggleWav(boolean required) {
        PhoneUpdateRequest profile = profile(ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse());
        if (profile == null) {
            // With no cached profile the click is undone: the switch returns to its previous state
            // and no request is sent.
            wavSwitch.setChecked(!required);
            return;
        }
        // On success the result is repainted through showAccount. On error the switch flips back,
        // so it shows the last accepted value.
        WavToggle.enableWav(this, wavSwitch, profile, progressLayout, required, this::showAccount,
                error -> wavSwitch.setChecked(!required), () -> { }, WavToggle.WavSource.ACCOUNT);
    }
}
