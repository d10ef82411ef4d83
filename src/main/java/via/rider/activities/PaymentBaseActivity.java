/*
 * Turns callback-style payment requests into RxJava Singles and chains them for payment screens.
 * getAvailablePaymentMethods resolves credentials, fetches and converts the method list, then
 * caches it. requestPaymentNonce and requestNonceForProvider pick a provider handler and go
 * through requestNonce, which may fetch a vault nonce, run 3DS verification, or return an empty
 * Optional. Payment client data comes from zipping credentials with a client token into a session
 * request, sending it, and caching the result so later steps share one session. Card scanning asks
 * for the camera permission, launches the scanner with request code 3 and hands the card to
 * onCardScanned; the controller is created in onCreate and added subscriptions are disposed in
 * onDestroy.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.d.a.a.d.g_2;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.List;

import via.rider.analytics.EventTracker;
import via.rider.events.payment.ScanCreditCardClickEvent;
import via.rider.cache.PaymentMethodCache;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.controllers.PaymentMethodController;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.creditcard.PaymentRequest;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentSelection;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.frontend.request.AvailablePaymentMethodsRequest;
import via.rider.frontend.request.CreatePaymentSessionRequest;
import via.rider.frontend.request2.CreateSessionRequest;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentHandlerFactory;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.model.payments.ThreeDsEventTracker;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.KeyboardUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.ReactiveLogger;
import via.rider.util.SafeCall;
import via.rider.util.UiUtils;

import viavan.rider.R;

public abstract class PaymentBaseActivity extends BaseToolbarActivity {
    /**
     * Created in onCreate; every chain built here calls into it, so none may be built before
     * onCreate runs.
     */
    protected PaymentMethodController controller;
    protected List<PaymentMethod> paymentMethods;
    protected boolean active;
    /**
     * Created lazily by addSubscription; stays null if nothing was ever added, which onDestroy
     * checks before disposing.
     */
    private CompositeDisposable subscriptions;
    private static final Logger LOGGER = Logger.getLogger(PaymentBaseActivity.class);
    /**
     * Issues the camera permission request and gets its results through
     * onRequestPermissionsResult.
     */
    private PermissionHelper permissionManager = new PermissionHelper();

    protected void scanCard() {
        // Request code 8 is for the camera permission. If it is refused, the settings prompt
        // appears only when areNoneDeniedPermanently reports false; otherwise nothing happens.
        permissionManager.requestPermissionsWithResult(this, 8,
                granted -> {
                    // Boolean.TRUE.equals treats a null result like false, so only an explicit
                    // grant opens the scanner.
                    if (Boolean.TRUE.equals(granted)) {
                        EventTracker.track(new ScanCreditCardClickEvent());
                        Analytics.logAldabexEvent(g_2.TAP, "SCAN_CARD");
                        KeyboardUtils.hideKeyboard(this);
                        // The extras skip manual entry and the confirmation screen, scan the
                        // expiry date too and hide the logo, so the scanner returns straight after
                        // a card is read.
                        final Intent scanIntent = new Intent(this, CardIOActivity.class);
                        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
                        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
                        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
                        // Request code 3 is the one onActivityResult checks before reading the
                        // scan result.
                        startSlideActivityForResult(scanIntent, 3);
                    } else if (!permissionManager.areNoneDeniedPermanently(PermissionHelper.CAMERA_PERMISSIONS)) {
                        PermissionHelper.askToGrantThroughSettings(this, getString(R.string.permission_camera_prompt),
                                toOpenSettings -> {
                                    if (toOpenSettings) {
                                        PermissionHelper.openAppSettings(this);
                                    }
                                });
                    }
                }, PermissionHelper.CAMERA_PERMISSIONS);
    }

    /**
     * Builds the method list in four stages: credentials, the server's available methods,
     * conversion by the controller, then caching. With no credentials and isCredentialsRequired
     * set, home is restarted, and the empty Maybe makes flatMapSingle fail with
     * NoSuchElementException, so the Single errors instead of emitting. Without required
     * credentials the request goes out with null credentials. Only a successful list is stored in
     * PaymentMethodCache, so a failure leaves the cache as it was.
     */
    protected Single<List<PaymentMethod>> getAvailablePaymentMethods(final String focusedPaymentMethod,
                                                                final boolean isCredentialsRequired) {
        return getAuthCredentialsOrGoToLogin(isCredentialsRequired)
                .doOnEvent((zb, throwable) -> ReactiveLogger.logResult
                        (LOGGER, "getAvailablePaymentMethods", "credentials", zb, throwable))
                .flatMapSingle((credentials) -> fetchAvailablePaymentMethods(credentials.orElse(null)))
                .doOnEvent((paymentMethodsResponse, throwable) -> ReactiveLogger.logResult
                        (LOGGER, "getAvailablePaymentMethods", "paymentMethodsResponse", paymentMethodsResponse, throwable))
                .flatMap(paymentMethodsResponse -> controller.getPaymentMethodList
                        (this, paymentMethodsResponse, focusedPaymentMethod,isCredentialsRequired))
                .doOnEvent((paymentMethodInfos, throwable) -> ReactiveLogger.logResult
                        (LOGGER, "getAvailablePaymentMethods", "paymentMethodInfos", paymentMethodInfos, throwable))
                .doOnSuccess(paymentMethods -> PaymentMethodCache.getInstance().setPaymentMethods(paymentMethods));
    }

    /**
     * Called when card scanning finished with a result card; does nothing by default.
     */
    protected void onCardScanned(CreditCard resultCard) {}

    /**
     * Only request code 3 is handled, and only when the returned intent carries a scan result
     * extra; the presence of that extra alone decides whether onCardScanned runs. super is called
     * afterwards for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                onCardScanned((CreditCard)data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new PaymentMethodController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops callbacks from requests started through addSubscription, so their
        // results no longer reach this destroyed activity.
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result, not only request code 8, is passed to the helper that made the scanCard
        // request, after the framework's own handling.
        permissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Builds the session request body, sends it and caches the outcome. cache() matters because
     * the create-based steps run again for each subscriber, and requestNonce hands this Single to
     * both the vault nonce and the 3DS step. Without it, one flow could fetch a client token and
     * open a payment session twice. The first subscriber starts the work; later ones get the same
     * PaymentSetup or the same error.
     */
    private Single<PaymentSetup> requestPaymentClientData(String paymentUserId,
                                                     boolean isCredentialsRequired,
                                                     RequestReason requestReason, String transactionId, String tripId,
                                                     PaymentProvider paymentHandler, PaymentMethodType paymentMethodType) {
        return getPaymentClientReqBody(paymentUserId, isCredentialsRequired,
                requestReason, transactionId, tripId, paymentHandler, paymentMethodType)
                .flatMap(this::getPaymentClientData)
                .cache();
    }

    // verify if to request payment nonce via payment handler,
    // this request may contain 3ds process, should be used with care.
    protected Single<Optional<PaymentInfo>> requestPaymentNonce(PaymentNonceRequest paymentNonceRequest,
                                                           RequestReason requestReason,
                                                           String tripId) {
        // Method type and provider come from the stored payment selection; when either ends up
        // null, requestNonce treats the method as not payable by nonce.
        PaymentSelection paymentSelection = AccountUtils.getPaymentSelection();
        PaymentMethodType paymentMethodType = SafeCall.get(() -> paymentSelection.getPaymentMethod());
        PaymentProviderEnum paymentProvider = SafeCall.get(() -> paymentSelection.getPaymentProviderType());
        PaymentProvider paymentHandler = PaymentHandlerFactory.getPaymentHandler(paymentProvider);
        return requestNonce(paymentNonceRequest, paymentMethodType, requestReason, tripId, paymentProvider, paymentHandler);
    }

    /**
     * Three outcomes. With credentials present, they are passed on. With none and
     * isCredentialsRequired set, home is restarted and Maybe.empty() is returned. With none and not
     * required, the empty Optional is passed on so callers go on without credentials.
     */
    protected Maybe<Optional<Credentials>> getAuthCredentialsOrGoToLogin(final boolean isCredentialsRequired) {
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        LOGGER.log("getAuthCredentialsOrGoToLogin " +
                "isCredentialsRequired = " + isCredentialsRequired +
                " credentials.isPresent() = " + credentials.isPresent());
        if (credentials.isPresent()) {
            return Maybe.just(credentials);
        } else {
            LOGGER.log("auth credentials not found");
            if (isCredentialsRequired) {
                UiUtils.restartHome(this);
                return Maybe.empty();
            } else {
                return Maybe.just(credentials);
            }
        }
    }

    /**
     * Same as requestPaymentNonce, but the provider and method type are given by the caller
     * instead of being read from the stored selection.
     */
    protected Single<Optional<PaymentInfo>> requestNonceForProvider(PaymentNonceRequest paymentNonceRequest,
                                                               PaymentMethodType paymentMethodType,
                                                               RequestReason requestReason,
                                                               String tripId, PaymentProviderEnum paymentProvider) {
        PaymentProvider paymentHandler = PaymentHandlerFactory.getPaymentHandler(paymentProvider);
        return requestNonce(paymentNonceRequest, paymentMethodType, requestReason, tripId, paymentProvider, paymentHandler);
    }

    /**
     * Chooses among three paths. Nothing is fetched when the method is not nonce-payable and
     * shouldVerifyWith3ds is false. A nonce-payable method gets a vault nonce and then, if the
     * method requires 3DS, a verification using that nonce. Otherwise a method requiring 3DS is
     * verified with no nonce, and anything else yields an empty Optional. For example, a type that
     * is not nonce-payable but passes shouldVerifyWith3ds and isPaymentMethodRequire3ds goes
     * straight to verify3ds with a null nonce.
     */
    protected Single<Optional<PaymentInfo>> requestNonce(PaymentNonceRequest paymentNonceRequest,
                                                    PaymentMethodType paymentMethodType, RequestReason requestReason,
                                                    String tripId, PaymentProviderEnum paymentProvider, PaymentProvider paymentHandler) {
        boolean isVerify3DS2 = controller.shouldVerifyWith3ds(paymentNonceRequest, this);
        boolean isPayableByNonce = paymentMethodType != null
                && paymentMethodType.isNoncePaymentRequired()
                && paymentProvider != null;
        Single<Optional<PaymentInfo>> paymentNonceSingle;
        if (!isPayableByNonce && !isVerify3DS2) {
            // no need to fetch nonce
            paymentNonceSingle = Single.just(Optional.empty());
        } else {
            // defer keeps the client data request from being built or sent until something
            // subscribes. The one cached client data Single made here is shared by the vault step
            // and the 3DS step.
            paymentNonceSingle = Single.<Optional<PaymentInfo>>defer(() -> {
                Single<PaymentSetup> paymentClientData = requestPaymentClientData(null, true, requestReason, tripId,
                        formatIdOrNull(paymentNonceRequest), paymentHandler, paymentMethodType);
                if (isPayableByNonce) {
                    Single<Optional<PaymentInfo>> paymentInfoSingle =
                            requestVaultNonce(paymentMethodType, paymentNonceRequest, paymentHandler, paymentClientData);

                    paymentInfoSingle = paymentInfoSingle.flatMap(zb ->
                            requestNonceIfAuthorized(zb, paymentMethodType, requestReason, tripId,
                                    paymentClientData, paymentProvider, paymentHandler));

                    return paymentInfoSingle;
                } else if (controller.isPaymentMethodRequire3ds(paymentMethodType, paymentHandler)) {
                    return requestNonceFromRequest(paymentMethodType, buildPaymentRequest
                            (requestReason, tripId, paymentProvider), null, paymentClientData, paymentHandler);
                } else {
                    // Reached when only shouldVerifyWith3ds held but the method does not require
                    // 3DS; no client data is requested, because the cached Single is never
                    // subscribed.
                    return Single.just(Optional.empty());
                }
            }).doOnEvent((paymentNonce, throwable) -> ReactiveLogger.logResult
                    (LOGGER, "requestPaymentNonce", "PaymentNonce", paymentNonce, throwable));
        }
        return paymentNonceSingle;
    }


    /**
     * Returns the request id as a string, or null when there is no request or its id is not positive.
     */
    @Nullable
    private String formatIdOrNull(PaymentNonceRequest paymentNonceRequest) {
      // Example: id 42 gives "42", while id 0, a negative id or a null request gives null.
      int id = paymentNonceRequest != null ? paymentNonceRequest.getId() : 0;
      return id > 0 ? String.valueOf(id) : null;
    }

    /**
     * Runs after the vault step. A present nonce on a 3DS-requiring method is verified, and the
     * verification result replaces the vault result. An empty Optional, or a method not needing
     * 3DS, is passed through unchanged, so a missing vault nonce never triggers 3DS here.
     */
    private Single<Optional<PaymentInfo>> requestNonceIfAuthorized
            (Optional<PaymentInfo> zb, PaymentMethodType paymentMethodType,
             RequestReason requestReason, String tripId, Single<PaymentSetup> paymentClientData,
             PaymentProviderEnum paymentProvider, PaymentProvider paymentHandler) {
            return zb.isPresent() && controller.isPaymentMethodRequire3ds(paymentMethodType, paymentHandler)
                           ? requestNonceFromRequest(paymentMethodType,
                            buildPaymentRequest(requestReason, tripId, paymentProvider),
                            zb.get().getNonce(), paymentClientData, paymentHandler)
                           : Single.just(zb);
    }

    /**
     * The tracker carries the reason, provider and trip id into verify3ds and later gets the
     * outcome through sendResponse.
     */
    private ThreeDsEventTracker buildPaymentRequest(RequestReason reason,
                                                    String tripId, PaymentProviderEnum provider) {
        ThreeDsEventTracker request = new ThreeDsEventTracker();
        request.setReason(reason);
        request.setProvider(provider);
        request.setTransactionId(tripId);
        return request;
    }

    private Single<Optional<PaymentInfo>> requestNonceFromRequest(PaymentMethodType paymentMethodType,
                                                             ThreeDsEventTracker paymentRequest,
                                                             String nonce,
                                                             Single<PaymentSetup> paymentClientData,
                                                             PaymentProvider paymentHandler) {
        // doOnEvent hands both the success value and the error to the tracker's sendResponse, so
        // the outcome is reported either way. A successful verification is then wrapped with the
        // method type, which means it always yields a present Optional.
        return controller.verify3ds
                (this, nonce, paymentRequest, paymentClientData, paymentHandler)
                .doOnEvent(paymentRequest::sendResponse)
                .map(s -> Optional.of(new PaymentInfo(s, paymentMethodType)));
    }


    private Single<Optional<PaymentInfo>> requestVaultNonce
            (PaymentMethodType paymentMethodType, PaymentNonceRequest paymentNonceRequest,
             PaymentProvider paymentHandler,
             Single<PaymentSetup> paymentClientData) {
        return controller.requestNonce(
                this, paymentNonceRequest, paymentMethodType, paymentHandler, paymentClientData);
    }

    /**
     * Wraps the callback-style request: a response goes to onSuccess and a failure to emitter.onError.
     * Credentials may be null when they are not required.
     */
    private Single<AvailablePaymentMethodsResponse> fetchAvailablePaymentMethods(Credentials credentials) {
        // Single.create runs this lambda for each subscriber, so each subscription sends a new
        // request.
        return Single.create((SingleOnSubscribe<AvailablePaymentMethodsResponse>) emitter ->
                new AvailablePaymentMethodsRequest(
                        credentials,
                        getCityId(),
                        getGeocoder(),
                        emitter::onSuccess,
                        emitter::onError)
                .send());
    }

    /**
     * Resolves the payment method to initialize for the given card, requesting
     * payment client data for the {@link RequestReason#ADD_PAYMENT_METHOD} reason.
     *  @param paymentMethod credit card payment method
     *  @param cardData credit card data
     * @param isCredentialsRequired is the operation required credentials
     * @param requireNonce if noncePayment is required
     */
    protected Single<PaymentNonce> getPaymentMethodForInit(PaymentMethod paymentMethod,
                                                      CreditCardData cardData,
                                                      String transactionId,
                                                      String paymentUserId,
                                                      boolean isCredentialsRequired,
                                                      Long cityId,
                                                      PaymentRequest paymentRequest,
                                                      boolean requireNonce) {
        PaymentProviderEnum paymentProviderType = paymentMethod.getPaymentProviderType();
        PaymentProvider paymentHandler = PaymentHandlerFactory.getPaymentHandler(paymentProviderType);
        // Client data is requested for ADD_PAYMENT_METHOD with no transaction or trip id, and the
        // 3DS tracker has no trip id either. The cached client data Single is passed to the
        // controller with the other arguments.
        return controller.getPaymentMethodForType(
                this, paymentMethod,
                cardData, transactionId, cityId, paymentRequest, requireNonce,
                buildPaymentRequest(RequestReason.ADD_PAYMENT_METHOD, null, paymentProviderType),
                paymentHandler, requestPaymentClientData(paymentUserId, isCredentialsRequired,
                        RequestReason.ADD_PAYMENT_METHOD, null, null, paymentHandler, paymentMethod.getPaymentMethodType()))
                .doOnEvent((paymentNonce, throwable) -> ReactiveLogger.logResult
                        (LOGGER, "getPaymentMethodForInit", "paymentMethodForInit", paymentNonce, throwable));
    }

    public Single<PaymentSetup> getPaymentClientData(CreateSessionRequest request) {
        // Only the response's getPaymentClientDataResult is passed on; errors go to emitter.onError.
        return Single.create((SingleOnSubscribe<PaymentSetup>) emitter ->  {
                LOGGER.log("getPaymentClientDataResult paymentClientDataReq=" + request);
                // A new session request is sent each time this Single is subscribed, which is why
                // requestPaymentClientData caches the result.
                new CreatePaymentSessionRequest(request,
                        response -> emitter.onSuccess(response.getPaymentClientDataResult()), emitter::onError).send();
        });
    }

    /**
     * Emits a CreateSessionRequest that combines credentials, a client token, city, geocoder,
     * provider type, reason, ids and method type. The zip is awaited with blockingGet inside the
     * create lambda, so the subscribing thread blocks until both sources arrive. If the
     * credentials Maybe is empty, toSingle fails with NoSuchElementException, blockingGet rethrows
     * it, and Single.create reports it as this Single's error.
     */
    public Single<CreateSessionRequest> getPaymentClientReqBody(String paymentUserId,
                                                           final boolean isCredentialsRequired,
                                                           final RequestReason requestReason,
                                                           String transactionId,
                                                           String tripId,
                                                           PaymentProvider paymentHandler,
                                                           PaymentMethodType paymentMethodType) {
        return Single.create((SingleOnSubscribe<CreateSessionRequest>) emitter -> {
            // Runs at subscription time, so a missing required credential restarts home only when
            // the chain is actually run.
            Maybe<Optional<Credentials>> credentialsSingle =
                    getAuthCredentialsOrGoToLogin(isCredentialsRequired);
            final Single<PaymentReturnInfo> paymentSessionDataSingle =
                    controller.fetchClientToken(this, paymentUserId,paymentHandler);
            // waits for both the credentials and the client token before building the request body
            emitter.onSuccess(Single.zip(credentialsSingle.toSingle(), paymentSessionDataSingle,
                    (credentials, paymentSessionData) -> {
                        CreateSessionRequest paymentClientDataReq =
                                new CreateSessionRequest(
                                        credentials.orElse(null),
                                        getCityId(),
                                        getGeocoder(),
                                        paymentHandler.getProviderType(),
                                        paymentSessionData,
                                        requestReason,
                                        transactionId,
                                        tripId,
                                        paymentMethodType
                                        );
                        LOGGER.log("getPaymentClientReqBody paymentClientDataReq=" + paymentClientDataReq);
                        return paymentClientDataReq;
                    }).blockingGet());
        });
    }

    /**
     * Creates the container on first use; everything added is covered by the subscriptions.dispose()
     * call in onDestroy.
     */
    protected void addSubscription(Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeDisposable();
        }
        subscriptions.add(subscription);
    }

}
