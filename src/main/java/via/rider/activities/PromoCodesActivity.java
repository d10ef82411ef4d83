/*
 * Screen that redeems a promo code against the rider's account. Done calls submitPromoCode, which
 * runs the Saripaar validator on the required field. If validation passes, the network and stored
 * credentials are checked and a UsePromoCodeRequest is sent. Its response listener refreshes the
 * account with an AccountRequest, stores it, returns the new credit balance to the caller and
 * shows the server's message, as a confirm dialog for WAV codes. Errors from either request go to
 * UsePromoCodeErrorListener, which hides the progress layout and chooses a dialog or the auth
 * handler by error type.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPromoCode;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.UsePromoCodeRequest;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.config.AccountManager;
import via.rider.config.FeatureFlags;
import via.rider.model.FailureInvestigation;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.EmailSender;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.UiUtils;

import viavan.rider.R;

public class PromoCodesActivity extends BaseToolbarActivity implements Validator.ValidationListener, View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(PromoCodesActivity.class);
    CustomTextView errorView;
    private RelativeLayout containerLayout;
    @Required(messageResId = R.string.error_field_required, order = 1)
    private CustomEditText promoCodeEditText;
    private RelativeLayout progressLayout;
    private CustomTextView titleView;
    private Validator validator;
    CustomTextView doneButton;

    /**
     * Used for both the promo request and the follow-up account request, so both kinds of failure
     * are handled the same way.
     */
    class UsePromoCodeErrorListener implements ErrorListener {
        final PromoCodesActivity activity;

        UsePromoCodeErrorListener(PromoCodesActivity activity) {
            // Logs when the listener is created, once for each request that gets one, not when an
            // error arrives.
            LOG.debug("OnUsePromoCodeError");
            this.activity = activity;
        }

        /**
         * Focus returns to the field before the dialog opens, and the dialog's click listener
         * receives this error listener.
         */
        private void showErrorAndRefocus(String message) {
            PromoCodesActivity.this.promoCodeEditText.requestFocus();
            DialogUtils.showMessageDialog(this.activity, message, new PromoCodesDialogClickListener(this));
        }

        @Override
        public void onErrorResponse(APIError error) {
            PromoCodesActivity.this.progressLayout.setVisibility(View.GONE);
            // Rethrowing lets the catch clauses choose by runtime type. An invalid code shows its
            // message, an auth error goes to AuthErrorHandler, and any other APIError gets the
            // generic error dialog.
            try {
                throw error;
            } catch (InvalidPromoCode e) {
                showErrorAndRefocus(e.getMessage());
            } catch (AuthError e2) {
                AuthErrorHandler.handleAuthError(PromoCodesActivity.this, e2);
            } catch (APIError e3) {
                PromoCodesActivity.this.showErrorDialog(e3, null);
            }
        }
    }

    /**
     * Handles a successful redemption. Nothing is shown until the account has been fetched again
     * and stored, so the stored account already reflects the code when the dialog appears.
     */
    class UsePromoCodeResponseListener implements ResponseListener<UsePromoCodeResponse> {
        final PromoCodesActivity activity;

        @Override
        public void onResponse(final UsePromoCodeResponse response) {
            new AccountRequest(PromoCodesActivity.this.getCredentials(), PromoCodesActivity.this.getCityId(), PromoCodesActivity.this.getGeocoder(), false, accountResponse -> {
                ViaRiderApplication.getInstance().getSettingsManager().setAccount(accountResponse);
                PromoCodesActivity.this.doneButton.setEnabled(true);
                PromoCodesActivity.this.progressLayout.setVisibility(View.GONE);
                // A null response still re-enables Done and hides progress, but it sets no result
                // and shows no dialog.
                if (response != null) {
                    Intent intent = new Intent();
                    // The new balance goes back to the caller as a string under the
                    // RideCreditActivity balance key, with result code -1 (RESULT_OK).
                    intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", response.getRiderAccount().getAccountBalance().getBalanceAsString());
                    PromoCodesActivity.this.setResult(-1, intent);
                } else {
                    return;
                }
                // WAV codes get a confirm dialog whose OK and Cancel listeners receive the
                // response; any other code gets a plain message dialog.
                if (response.isWavCode()) {
                    Analytics.logWavToggle(true, true);
                    DialogUtils.showConfirmDialog(PromoCodesActivity.this, response.getMessage(), PromoCodesActivity.this.getString(R.string.ok), new PromoCodeApplyClickListener(this, response), PromoCodesActivity.this.getString(R.string.cancel), new PromoCodeCancelClickListener(this), false);
                    return;
                }
                DialogUtils.showMessageDialog(this.activity, response.getMessage(), new PromoCodeDismissClickListener(this));
            }, new UsePromoCodeErrorListener(PromoCodesActivity.this)).setFailureInvestigation(new FailureInvestigation(UsePromoCodeResponseListener.class, "OnUsePromoCodeResponse.onResponse")).send();
        }

        private UsePromoCodeResponseListener(PromoCodesActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Done stays disabled until validation fails, the device is found offline or a response comes
     * back, which blocks double submits. The old error and the keyboard are cleared first.
     */
    final void submitPromoCode() {
        this.doneButton.setEnabled(false);
        this.errorView.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.promoCodeEditText.getWindowToken(), 0);
        validatePromoCode();
    }

    /**
     * The result comes back through onValidationFailed or onValidationSucceeded, because this
     * activity is the validator's listener.
     */
    private void validatePromoCode() {
        this.validator.validate();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbarDone) {
            submitPromoCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.containerLayout = findViewById(R.id.promo_code_container);
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
        this.doneButton = findViewById(R.id.toolbarDone);
        this.doneButton.setOnClickListener(this);
        this.errorView = findViewById(R.id.promo_code_error);
        this.progressLayout = findViewById(R.id.progress_layout);
        this.promoCodeEditText = findViewById(R.id.promo_code_et);
        this.promoCodeEditText.setHint(R.string.promo_codes_hint_authorized);
        this.promoCodeEditText.addTextChangedListener(new PromoCodesTextWatcher(this));
        this.promoCodeEditText.setOnEditorActionListener(new PromoEditorActionListener(this));
        this.containerLayout.setVisibility(View.VISIBLE);
        // Prefills the field when a "promo_code" extra is present and puts the cursor after it;
        // Done's enabled state is not changed here.
        if (getIntent() != null && getIntent().hasExtra("promo_code")) {
            String promoCode = getIntent().getStringExtra("promo_code");
            this.promoCodeEditText.setText(promoCode);
            this.promoCodeEditText.setSelection(promoCode.length());
        }
        findViewById(R.id.ivBottom).setVisibility(FeatureFlags.showFooterImage.isEnabled() ? View.VISIBLE : View.GONE);
        if (this.toolbar != null) {
            this.titleView = this.toolbar.findViewById(R.id.tvScreenTitle);
            AccountManager accountManager = ViaRiderApplication.getInstance().getSettingsManager();
            if (!TextUtils.isEmpty(accountManager.getPromoCodeScreenTitle())) {
                this.titleView.setText(accountManager.getPromoCodeScreenTitle());
            }
        }
    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        // Shows the rule's message under the field and re-enables Done, so the rider can correct
        // the code and resubmit.
        this.errorView.setText(rule.getFailureMessage());
        this.errorView.setVisibility(View.VISIBLE);
        this.doneButton.setEnabled(true);
    }

    @Override
    public void onValidationSucceeded() {
        // When offline, Done is re-enabled and a no-network dialog is shown before any progress
        // appears.
        if (!NetworkUtils.isNetworkConnected(this)) {
            this.doneButton.setEnabled(true);
            DialogUtils.showNoNetworkDialog((Activity) this, (DialogInterface.OnClickListener) null);
            return;
        }
        // Progress stays visible until the promo request or the account request reports back.
        this.progressLayout.setVisibility(View.VISIBLE);
        Optional<Credentials> optional = this.credentialsRepository.getCredentials();
        // Without stored credentials nothing is sent, and the app restarts at the home screen.
        if (optional.isPresent()) {
            String promoCode = this.promoCodeEditText.getText().toString();
            Analytics.logAttributeEvent("Entered promo code", "code", promoCode);
            new UsePromoCodeRequest(optional.get(), getCityId(), promoCode, getGeocoder(), new UsePromoCodeResponseListener(this), new UsePromoCodeErrorListener(this)).send();
            return;
        }
        UiUtils.restartHome(this);
    }

    /**
     * Opens a link only when the response has an app link or a web link; both are passed to
     * EmailSender.openLink, and either may be empty.
     */
    protected void openAppOrWebLink(UsePromoCodeResponse usePromoCodeResponse) {
        if (!TextUtils.isEmpty(usePromoCodeResponse.getAppLink()) || !TextUtils.isEmpty(usePromoCodeResponse.getWebLink())) {
            EmailSender.openLink(this, usePromoCodeResponse.getAppLink(), usePromoCodeResponse.getWebLink());
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_promo_codes;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getTitleText() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }
}
