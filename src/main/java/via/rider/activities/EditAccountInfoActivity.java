/*
 * Lets the rider edit one part of the stored account profile. onCreate reads the edit mode from
 * the intent (NAME when the extra is absent) and fills all five inputs from the settings manager's
 * account. It then enables only the inputs of that mode. Saving chains two requests: the profile
 * update and, only after it succeeds, a fresh account fetch. The fetched account is stored before
 * the screen finishes with RESULT_OK, and a failure in either request goes to onSaveError.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.UpdatePhoneNumberRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.listeners.ProgressListener;

import viavan.rider.R;

/** Edits one part of the rider's personal info (name, phone or email) and saves it with the backend. */
public class EditAccountInfoActivity extends BaseToolbarActivity {

    /**
     * Intent extra holding a serializable EditMode.
     */
    public static final String EXTRA_EDIT_MODE = "via.rider.activities.EditAccountInfoActivity.EXTRA_EDIT_MODE";

    public enum EditMode { NAME, PHONE, EMAIL }

    PhoneUpdateRequest accountInfo;
    EditMode editMode = EditMode.NAME;
    View progressView;
    View saveButton;
    EditText firstNameInput, lastNameInput, countryCodeInput, phoneInput, emailInput;
    /**
     * Shared by save and onSaveError: onStart runs before the first request, and onFinish runs on
     * success or on either failure.
     */
    private final ProgressListener progressListener = new EditAccountProgressListener(this);

    @Override
    public int getLayoutRes() {
        return R.layout.edit_account_info_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_EDIT_MODE)) {
            editMode = (EditMode) getIntent().getSerializableExtra(EXTRA_EDIT_MODE);
        }
        GetAccountResponse account = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();
        // Null when there is no stored account or it has no rider account. The inputs then stay
        // empty.
        accountInfo = account == null || account.getRiderAccount() == null ? null : account.getRiderAccount().getRiderProfile();
        progressView = findViewById(R.id.progress_layout);
        saveButton = findViewById(R.id.btnAction);
        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        countryCodeInput = findViewById(R.id.etCountryCode);
        phoneInput = findViewById(R.id.etPhone);
        emailInput = findViewById(R.id.etEmail);
        if (accountInfo != null) {
            firstNameInput.setText(accountInfo.getName().getFirstName());
            lastNameInput.setText(accountInfo.getName().getLastName());
            phoneInput.setText(accountInfo.getContact().getPhone());
            PhoneDetails phone = accountInfo.getContact().getPhoneDetails();
            // Empty when the profile has no phone details.
            countryCodeInput.setText(phone == null ? "" : phone.getCountryPhoneCode());
            emailInput.setText(accountInfo.getContact().getEmail());
        }
        // One watcher instance serves all five inputs.
        EditAccountTextWatcher watcher = new EditAccountTextWatcher(this);
        for (EditText input : new EditText[]{firstNameInput, lastNameInput, countryCodeInput, phoneInput, emailInput}) {
            input.addTextChangedListener(watcher);
        }
        saveButton.setOnClickListener(v -> save());
        // Runs after the inputs are filled, so the disabled fields still show the stored values.
        updateFieldsState();
    }

    /** Only the fields of the part being edited can be changed. */
    void updateFieldsState() {
        firstNameInput.setEnabled(editMode == EditMode.NAME);
        lastNameInput.setEnabled(editMode == EditMode.NAME);
        countryCodeInput.setEnabled(editMode == EditMode.PHONE);
        phoneInput.setEnabled(editMode == EditMode.PHONE);
        emailInput.setEnabled(editMode == EditMode.EMAIL);
    }

    /** Saves the profile, then fetches the account again so every screen shows what the backend keeps. */
    private void save() {
        // Built from all five inputs, not just the edited part, so the unchanged fields are sent
        // back as shown, trimmed. The phone text fills both the contact phone and the PhoneDetails
        // number.
        PhoneUpdateRequest profile = new PhoneUpdateRequest(
                new AddressInfo(firstNameInput.getText().toString().trim(), lastNameInput.getText().toString().trim(), null),
                new SignupRequest(emailInput.getText().toString().trim(), phoneInput.getText().toString().trim(),
                        new PhoneDetails(null, phoneInput.getText().toString().trim(),
                                countryCodeInput.getText().toString().trim()), null, false),
                null, null, null, null);
        progressListener.onStart();
        new UpdatePhoneNumberRequest(getCredentials(), getCityId(), profile, null,
                updated -> new AccountRequest(getCredentials(), getCityId(), null, false, account -> {
                    // Stored before finishing, so screens that read the settings manager see the
                    // new account.
                    ViaRiderApplication.getInstance().getSettingsManager().setAccount(account);
                    progressListener.onFinish();
                    setResult(RESULT_OK);
                    finish();
                }, this::onSaveError).send(),
                this::onSaveError).send();
    }

    /**
     * Error handler for both requests. It stops the progress and leaves the screen open with the
     * rider's input, so saving can be tried again.
     */
    private void onSaveError(Throwable error) {
        progressListener.onFinish();
        showErrorDialog(error, null);
    }
}
