package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;

import io.reactivex.Single;
import via.rider.controllers.PaymentMethodController;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentSelection;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.request.CreatePaymentSessionRequest;
import via.rider.frontend.request2.CreateSessionRequest;
import via.rider.model.payments.PaymentHandlerFactory;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.model.payments.PaymentProvider;
import via.rider.util.AccountUtils;
import via.rider.util.Optional;
import via.rider.util.SafeCall;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.AccountLoadedEvent;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.listeners.CityLoadCallback;
import via.rider.model.FailureInvestigation;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.KeyboardUtils;
import viavan.rider.R;

/**
 * Base of the login, sign-up and account screens: form fields, screen starts, request data from the
 * stored credentials and city, and the Google API client callbacks (which do nothing here).
 */
public abstract class BaseActivity extends ViaRiderActivity {

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The screen's toolbar, set in onCreate when the layout and toolbar ids are given and the view exists. */
    protected Toolbar toolbarLayout;

    /**
     * Sets the layout and, inside it, the toolbar: back arrow (with home-as-up off, only the
     * screen's own navigation icon, which closes it), its icon and spoken text when given, and the
     * configured title in tvScreenTitle. A layout id of 0 sets no content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() == 0) {
            return;
        }
        setContentView(getLayoutResId());
        toolbarLayout = getToolbarResId() == 0 ? null : findViewById(getToolbarResId());
        if (toolbarLayout == null) {
            return;
        }
        setSupportActionBar(toolbarLayout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
        if (getNavigationIconResId() != 0) {
            actionBar.setHomeAsUpIndicator(getNavigationIconResId());
            if (!isHomeAsUpEnabled()) {
                // Without up navigation the screen's own icon is its back: it closes the screen.
                toolbarLayout.setNavigationIcon(getNavigationIconResId());
                toolbarLayout.setNavigationOnClickListener(v -> finish());
            }
        }
        if (getBackDescriptionResId() != 0) {
            actionBar.setHomeActionContentDescription(getBackDescriptionResId());
        }
        TextView screenTitle = toolbarLayout.findViewById(R.id.tvScreenTitle);
        String title = ToolbarTitles.getToolbarTitle(getTitleText());
        if (screenTitle != null && !TextUtils.isEmpty(title)) {
            screenTitle.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getLayoutResId() {
        return 0;
    }

    public int getToolbarResId() {
        return 0;
    }

    protected int getNavigationIconResId() {
        return 0;
    }

    /** The spoken text of the back arrow; 0 for none. */
    protected int getBackDescriptionResId() {
        return 0;
    }

    /** The key of the configured toolbar title (see ToolbarTitles); null keeps the layout's text. */
    protected String getTitleText() {
        return null;
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        subscriptions.clear();
        super.onDestroy();
    }

    /** Kept until the screen is destroyed, then disposed. */
    protected void addSubscription(Disposable disposable) {
        subscriptions.add(disposable);
    }

    /** The trimmed text of the field ("" for none). */
    /** A credential the device kept for this app; null when there is none. */
    protected void onCredentialRetrieved(@Nullable Credential credential) {
    }

    /** The kept credential is asked for once the screen is built; no credentials service runs here, so there is none. */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            onCredentialRetrieved(null);
        }
    }

    protected String getFieldText(EditText field) {
        return field.getText() == null ? "" : field.getText().toString().trim();
    }

    /** True when this screen's fields hold nothing; subclasses add their own fields. */
    protected boolean isAllFieldsEmpty() {
        return true;
    }

    protected void setFieldsEnabled(boolean enabled, EditText[] fields) {
        for (EditText field : fields) {
            field.setEnabled(enabled);
        }
    }

    /** Shows the server's explanation (e.g. why the field can't be edited) on the field. */
    protected void setFieldExplanation(EditText field, String explanation) {
        field.setError(explanation);
    }

    /** Focuses the field and opens the keyboard after the delay (lets the layout settle first). */
    protected void requestFieldFocus(EditText field, long delayMillis) {
        handler.postDelayed(() -> {
            field.requestFocus();
            KeyboardUtils.showKeyboard(this);
        }, delayMillis);
    }

    protected void requestFocusDelayed(EditText field, int delayMillis) {
        requestFieldFocus(field, delayMillis);
    }

    protected void showKeyboard() {
        KeyboardUtils.showKeyboard(this);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void startScreen(Intent intent) {
        startSlideActivity(intent);
    }

    protected void startScreenForResult(Intent intent, int requestCode) {
        startSlideActivityForResult(intent, requestCode);
    }

    protected void openActivity(Intent intent) {
        startActivity(intent);
    }

    /** The slide-in transition of a screen opened forward. */
    protected void applyForwardTransition() {
        overridePendingTransition(getEnterAnimation(), getExitAnimation());
    }

    protected void finishScreen() {
        finish();
    }

    protected void openReferFriends() {
        openSpreadTheLove();
    }

    protected void showError(APIError error, @Nullable DialogInterface.OnClickListener okListener) {
        showErrorDialog(error, okListener);
    }

    protected void showApiErrorDialog(APIError error, @Nullable DialogInterface.OnClickListener okListener) {
        showErrorDialog(error, okListener);
    }

    /** The session was refused: the error is shown and, on OK, the app restarts at login. */
    public static void showInvalidAuthErrorDialog(ViaRiderActivity activity, AuthError error) {
        activity.showErrorDialog(error, (dialog, which) -> AuthErrorHandler.handle(activity, error));
    }

    /** Loads the rider's account, keeps it and tells the other screens; an error is shown. */
    protected void loadAccount(@Nullable FailureInvestigation failureInvestigation) {
        fetchAccount(response -> {
            ViaRiderApplication.getInstance().getSettingsManager().setAccount(response);
            onAccountUpdated();
        }, error -> showError(error, null), failureInvestigation);
    }

    /** The stored account changed: screens listening on the bus reload it. */
    protected void onAccountUpdated() {
        ViaRiderApplication.getInstance().getEventBus().post(new AccountLoadedEvent());
    }

    /** Shows the server's announcement for an error. */
    protected void showAnnouncement(EmailVerificationAnnouncement announcement) {
        ErrorAnnouncementHandler.showAnnouncement(this, announcement, null, null);
    }

    /** Passes the rider's entered details to the messaging service's user attributes. */
    protected void trackPhoneUpdate(PhoneUpdateRequest details) {
        updateLeanplumUserAttributes(details);
    }

    /** Passes the rider's entered details to analytics, the stored user info and the help desk. */
    protected void sendPhoneUpdate(PhoneUpdateRequest details) {
        saveUserInfoToMParticle(details);
        saveUserInfoIfChanged(details);
        setZendeskIdentity(details);
    }

    /** Asks for the location (and its city) and then runs the callback. */
    protected void runWithLocation(CityLoadCallback callback, @Nullable FailureInvestigation failureInvestigation) {
        requestLocationThen(callback, failureInvestigation);
    }

    protected Credentials getAuthInfo() {
        return getCredentials();
    }

    protected Credentials getRequestCredentials() {
        return getCredentials();
    }

    protected AddressLookup getClientDetails() {
        return getGeocoder();
    }

    protected String getClientVersion() {
        return DeviceInfoFactory.getVersionName(this);
    }

    /** The id of the ride the rider is in, or null. */
    @Nullable
    protected Long getCurrentRideId() {
        return isDuringRide() ? getLastKnownRideId() : null;
    }

    protected boolean isDuringRide() {
        return isStartedInRide();
    }

    /** Asks the screen to repeat what failed; screens that offer a retry override this. */
    protected void retry() {
    }

    public void onApiClientConnected(Bundle connectionHint) {
    }

    public void onApiClientConnectionFailed(ConnectionResult result) {
    }

    public void onApiConnectionFailed(ConnectionResult result) {
        onApiClientConnectionFailed(result);
    }

    /**
     * A nonce for paying with the rider's selected method: empty when that method pays without one
     * (the backend then charges it directly), else asked from its provider within a payment session.
     */
    protected Single<Optional<PaymentInfo>> createPaymentNonce(@Nullable PaymentNonceRequest request,
                                                              RequestReason reason, @Nullable String tripId) {
        PaymentSelection selection = AccountUtils.getPaymentSelection();
        PaymentMethodType type = SafeCall.get(() -> selection.getPaymentMethod());
        PaymentProviderEnum providerType = SafeCall.get(() -> selection.getPaymentProviderType());
        if (type == null || !type.isNoncePaymentRequired() || providerType == null) {
            return Single.just(Optional.empty());
        }
        PaymentProvider handler = PaymentHandlerFactory.getPaymentHandler(providerType);
        String transactionId = request != null && request.getId() > 0 ? String.valueOf(request.getId()) : null;
        Single<PaymentSetup> setup = handler.fetchClientToken(this, null).flatMap(token -> Single.<PaymentSetup>create(emitter ->
                new CreatePaymentSessionRequest(new CreateSessionRequest(getCredentials(), getCityId(), getClientDetails(),
                        providerType, token, reason, transactionId, tripId, type),
                        response -> emitter.onSuccess(response.getPaymentClientDataResult()), emitter::onError).send())).cache();
        return new PaymentMethodController().requestNonce(this, request, type, handler, setup);
    }
}
