/*
 * Works out which payment methods can be added and turns a chosen method into a PaymentNonce.
 * getPaymentMethodList checks each entry of a server response with its provider, which
 * PaymentHandlerFactory picks by provider type, and keeps the entries the provider accepts. Any
 * failure replaces the list with a credit-card fallback. getPaymentMethodForType picks a path by
 * the provider's PaymentIdType: card encryption, a provider string with optional 3D Secure, or a
 * direct build. Every path ends in createPaymentMethod. The class keeps no instance state, so
 * calls do not affect each other.
 */
package via.rider.controllers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Collections;
import java.util.List;

import via.rider.activities.PaymentBaseActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.entity.creditcard.PaymentRequest;
import via.rider.frontend.entity.creditcard.PaymentRequestBody;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.frontend.request2.CreateSessionRequest;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentHandlerFactory;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.model.payments.ThreeDsEventTracker;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.AccountUtils;
import via.rider.util.CollectionUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.ReactiveLogger;

/**
 * a controller for payment method screens
 */
public class PaymentMethodController {
    private static final Logger log = Logger.getLogger(PaymentMethodController.class);

    /**
     * Emits the method once when its provider says it can be added and completes empty when the
     * provider says no. An error from the check propagates to the caller. The session setup Single
     * is handed to canAddPaymentMethod along with the method type.
     */
    private Observable<PaymentMethod> getAvailablePaymentMethod(PaymentBaseActivity activity, String paymentViewType, boolean lowcVouchers, PaymentMethod paymentMethodInfo) {

        final PaymentProvider paymentProcessor = getPaymentProcessor(paymentMethodInfo);

        return paymentProcessor.canAddPaymentMethod(activity, paymentMethodInfo.getPaymentMethodType(),
                getEncryptedCardPayment(activity, paymentViewType, lowcVouchers, paymentProcessor, paymentMethodInfo.getPaymentMethodType()))
                .doOnEvent((canAdd, throwable) -> ReactiveLogger.logResult(log,"getAvailablePaymentMethod","canAddPaymentMethod",canAdd,throwable))
                .filter((Predicate<Boolean>) Boolean::booleanValue).map((Function<Boolean, PaymentMethod>) isAvailable -> paymentMethodInfo).toObservable();
    }

    /**
     * The response must be non-null. A null or empty method list gives an empty list without
     * calling any provider.
     */
    public Single<List<PaymentMethod>> getPaymentMethodList(PaymentBaseActivity activity, AvailablePaymentMethodsResponse availablePaymentMethodsResponse, String paymentViewType, boolean isLowcVouchersEnabled) {

        log.debug("getPaymentMethodListFromResponse availablePaymentMethodsResponse = " + availablePaymentMethodsResponse);
        final List<PaymentMethod> availablePaymentMethodsInfoListFromResponse = availablePaymentMethodsResponse.getAvailablePaymentMethodsDetails();

        if (!CollectionUtils.isCollectionEmpty(availablePaymentMethodsInfoListFromResponse)) {
            // Entries without a type are dropped. concatMap checks one method at a time, so the
            // result keeps the response order.
            return Observable.fromIterable(availablePaymentMethodsInfoListFromResponse)
                    .filter((Predicate<PaymentMethod>) paymentMethod -> paymentMethod.getPaymentMethodType() != null)
                    .doAfterNext(paymentMethod -> ReactiveLogger.logResult(log,"getPaymentMethodListFromResponse:filter","paymentMethodInfo", paymentMethod,null))
                    .concatMap((Function<PaymentMethod, ObservableSource<PaymentMethod>>) paymentMethodInfo -> getAvailablePaymentMethod(activity, paymentViewType, isLowcVouchersEnabled, paymentMethodInfo))
                    .toList()
                    .onErrorReturn(e -> {
                        // An error in any single check replaces the whole result, including
                        // methods already accepted. For example, with a card and a wallet, a
                        // failing wallet check yields only the fallback list.
                        log.debugError("getPaymentMethodListFromResponse Filtering payment methods failed, retrieving fallback methods", e);
                        return getFallbackPaymentMethods(availablePaymentMethodsInfoListFromResponse);
                    });
        }
        log.warning("getPaymentMethodListFromResponse No methods available");
        return Single.just(Collections.emptyList());
    }

    /**
     * The provider is looked up from the method's provider type on each call.
     */
    private PaymentProvider getPaymentProcessor(PaymentMethod paymentMethodInfo) {
        return PaymentHandlerFactory.getPaymentHandler(paymentMethodInfo.getPaymentProviderType());
    }

    private Single<PaymentSetup> getEncryptedCardPayment(PaymentBaseActivity activity, String paymentViewType, boolean lowcVouchersEnabled, PaymentProvider paymentHandler, PaymentMethodType paymentSetup) {
        // Builds the session request for the ADD_PAYMENT_METHOD reason, with the two middle
        // arguments null, and then turns it into PaymentSetup through the activity.
        return activity.getPaymentClientReqBody(paymentViewType, lowcVouchersEnabled, RequestReason.ADD_PAYMENT_METHOD, null, null, paymentHandler, paymentSetup)
                .flatMap((Function<CreateSessionRequest, Single<PaymentSetup>>) activity::getPaymentClientData);
    }

    private List<PaymentMethod> getFallbackPaymentMethods(@Nullable List<PaymentMethod> availablePaymentMethodsInfoListFromResponse) {
        log.warning("something went wrong. getFallbackPaymentMethods()");
        // A probe credit-card method with the localized title is matched against the response with
        // equals. The result is a new credit-card entry that carries the matched entry's provider
        // type, or an empty list when nothing matches or the list is null.
        String creditCardTitle = AccountUtils.getPaymentMethodTitle(PaymentMethodType.CREDIT_CARD);
        PaymentMethod matchingPaymentMethod = findMatchingPaymentMethod(new PaymentMethod(PaymentMethodType.CREDIT_CARD, creditCardTitle, "", "", false, null, false, null), availablePaymentMethodsInfoListFromResponse);
        return matchingPaymentMethod != null
                ? Collections.singletonList(new PaymentMethod(PaymentMethodType.CREDIT_CARD, creditCardTitle, "", "", false, null, false, matchingPaymentMethod.getPaymentProviderType()))
                : Collections.emptyList();
    }

    private PaymentMethod findMatchingPaymentMethod(@NonNull PaymentMethod paymentMethod, @Nullable List<PaymentMethod> availablePaymentMethodsInfoList) {
        // Returns the first entry equal to the probe, or null for a null or empty list.
        if (!CollectionUtils.isCollectionEmpty(availablePaymentMethodsInfoList)) {
            for (PaymentMethod paymentMethodInfo : availablePaymentMethodsInfoList) {
                if (paymentMethod.equals(paymentMethodInfo)) {
                    return paymentMethodInfo;
                }
            }
        }
        return null;
    }

    public Single<PaymentReturnInfo> fetchClientToken(ViaRiderActivity activity, String clientToken, PaymentProvider paymentHandler) {
        // Delegates to the given handler.
        return paymentHandler.fetchClientToken(activity, clientToken);
    }

    /**
     * get a PaymentNonce object for the chosen payment Method
     * @param paymentMethodInfo contains payment setup and provider
     * @return a Single containing PaymentNonce if succeeded
     */
    public Single<PaymentNonce> getPaymentMethodForType(ViaRiderActivity activity, PaymentMethod paymentMethodInfo, CreditCardData creditCardData,
                                                   String clientToken, @Nullable Long preAuthAmount, @Nullable PaymentRequest paymentRequest,
                                                   boolean v4Supported, ThreeDsEventTracker threeDsEventTracker
                                                   , PaymentProvider paymentHandler, Single<PaymentSetup> createSessionRequestObservable) {

        PaymentMethodType paymentSetup = paymentMethodInfo.getPaymentMethodType();
        // The id type comes from the provider found through the method's own provider type, not
        // from the paymentHandler argument.
        final PaymentProvider.PaymentIdType paymentIdType = getPaymentProcessor(paymentMethodInfo).getPaymentIdType(paymentSetup);

        switch (paymentIdType) {
            case CREDIT_CARD:
                // The card is encrypted by the provider and wrapped together with the payment
                // request.
                return getEncryptedCardMethod(activity, paymentMethodInfo, creditCardData, preAuthAmount, paymentRequest, createSessionRequestObservable);

            case NONCE:
            case VISIBLE_DATA:
                // isDefault is three-valued: null when there is no payment request, otherwise the
                // request's flag.
                Boolean isWalletDefaultMethod = (paymentRequest != null) ? paymentRequest.isDefault() : null;

                return getPaymentStringMethod(  activity,
                                                paymentMethodInfo,
                                                creditCardData,
                                                preAuthAmount,
                                                paymentIdType,
                                                isWalletDefaultMethod,
                                                threeDsEventTracker,
                                                createSessionRequestObservable,
                                                paymentSetup,
                                                paymentHandler);

            default:
                // No provider call is made. The clientToken is passed on as the data collector
                // value, and this is the only path that forwards v4Supported; the other paths pass
                // false.
                Boolean defaultWallet = (paymentRequest != null) ? paymentRequest.isDefault() : null;
                return createPaymentMethod(paymentMethodInfo,
                                            null, //paymentRequestBody
                                            null, //paymentNonce
                                            clientToken, //dataCollectorData
                                            null, //paymentData
                                            preAuthAmount,
                                            defaultWallet, //isDefault
                                            v4Supported //v4Supported
                );

        }
    }

    private Single<PaymentNonce> getEncryptedCardMethod(ViaRiderActivity activity, PaymentMethod paymentMethodInfo, CreditCardData creditCardData,
                                                   @Nullable Long preAuthAmount, @Nullable PaymentRequest paymentRequest,
                                                   Single<PaymentSetup> createSessionRequestObservable) {

        log.debug("getEncryptedCardObservable is called");

        // The provider encrypts the card data using the session Single. The result is combined
        // with the optional payment request into a PaymentRequestBody, and the nonce, data
        // collector and payment data stay null.
        return getPaymentProcessor(paymentMethodInfo).getEncryptedCreditCard(activity, creditCardData, createSessionRequestObservable)
                                                                        .doOnEvent((encryptedCardDetails, throwable) ->
                                                                                ReactiveLogger.logResult(log,"getEncryptedCardObservable","encryptedCardDetails", encryptedCardDetails,throwable))

                .flatMap((Function<EncryptedCardDetails, SingleSource<? extends PaymentNonce>>) encryptedCardDetails -> {

                    final PaymentRequestBody paymentRequestBody = new PaymentRequestBody(encryptedCardDetails, paymentRequest);

                    // Null when no payment request was given, so the nonce carries no default
                    // flag.
                    Boolean isDefaultWallet = (paymentRequest != null) ? paymentRequest.isDefault() : null;

                    return createPaymentMethod(paymentMethodInfo,
                                                paymentRequestBody, //paymentRequestBody
                                                null, //paymentNonce
                                                null, //dataCollector
                                                null, //paymentData
                                                preAuthAmount,
                                                isDefaultWallet, //isDefault
                                                false //v4Supported
                    );
                });
    }

    private Single<PaymentNonce> getPaymentStringMethod(ViaRiderActivity activity, PaymentMethod paymentMethodInfo,
                                                   CreditCardData creditCardData, @Nullable Long preAuthAmount,
                                                   PaymentProvider.PaymentIdType paymentIdType, Boolean isDefault, ThreeDsEventTracker threeDsEventTracker,
                                                   Single<PaymentSetup> createSessionRequestObservable, PaymentMethodType paymentSetup,
                                                   PaymentProvider paymentHandler) {

        log.debug("getPaymentStringObservable is called");

        // The provider turns the method and card data into one string. That string may pass
        // through 3D Secure before it is placed in the nonce.
        return getPaymentProcessor(paymentMethodInfo).getPaymentStringForPaymentMethod(activity, paymentMethodInfo.getPaymentMethodType(), creditCardData, createSessionRequestObservable)
                .doOnEvent((paymentString,throwable) -> ReactiveLogger.logResult(log,"getPaymentStringObservable","paymentString is null ? ", paymentString != null,throwable))
                .flatMap((Function<String, SingleSource<String>>) paymentString -> {
                    // A null nonce request counts as an unknown amount, so here only the feature
                    // toggle and the provider's requiresNonce decide whether 3D Secure runs.
                    if (shouldVerifyWith3ds(null, activity) && isPaymentMethodRequire3ds(paymentSetup, paymentHandler)) {
                        // The tracker receives the verified string or the error once verification
                        // ends.
                        return verify3ds(activity, paymentString, threeDsEventTracker, createSessionRequestObservable, paymentHandler)
                                .doOnEvent((BiConsumer<String, Throwable>) threeDsEventTracker::sendResponse);
                    }
                    return Single.just(paymentString);
                })
                .flatMap((Function<String, SingleSource<? extends PaymentNonce>>) paymentIdString -> {

                    // A NONCE id type puts the string in the nonce field, and VISIBLE_DATA puts it
                    // in the payment data field. Any other type would leave both null.
                    final String paymentNonce = PaymentProvider.PaymentIdType.NONCE.equals(paymentIdType) ? paymentIdString : null;
                    final String dataCollector = null;
                    final String paymentData = PaymentProvider.PaymentIdType.VISIBLE_DATA.equals(paymentIdType) ? paymentIdString : null;

                    return createPaymentMethod(paymentMethodInfo, null,
                                                    paymentNonce,dataCollector,paymentData, preAuthAmount, isDefault, false);
                });
    }

    /**
     * Builds a PaymentNonce from the given payment details
     * @param paymentMethodInfo the chosen payment method
     * @param paymentRequestBody the card data, if any
     * @param paymentNonce the payment nonce, if any
     * @param dataCollectorData the data collector data, if any
     * @param paymentData the visible payment data, if any
     * @param preAuthAmount the pre-authorization amount
     * @param isDefault whether the payment method is the default one
     * @param v4Supported the v4 support flag
     * @return a Single containing the PaymentNonce
     */
    private Single<PaymentNonce> createPaymentMethod(PaymentMethod paymentMethodInfo, @Nullable PaymentRequestBody paymentRequestBody, @Nullable String paymentNonce,
                                               @Nullable String dataCollectorData, @Nullable String paymentData, @Nullable Long preAuthAmount,
                                               @Nullable Boolean isDefault, boolean v4Supported) {
        // The PaymentNonce is built immediately when this method is called, not on subscription,
        // and the Single just re-emits it.
        log.debug("getPaymentMethodForInit is called");

        return Single.just(new PaymentNonce(paymentMethodInfo.getPaymentMethodType(),
                                    paymentMethodInfo.getPaymentProviderType(),
                                    paymentRequestBody,
                                    isDefault,
                                    preAuthAmount,
                                    paymentNonce,
                                    dataCollectorData,
                                    paymentData,
                                    v4Supported)
        );
    }

    /**
     * Requests a payment nonce from the payment handler.
     *
     * @return a Single with an Optional PaymentInfo, which is empty when there is no payment handler
     */
    public Single<Optional<PaymentInfo>> requestNonce(@NonNull ViaRiderActivity activity, @NonNull PaymentNonceRequest paymentNonceRequest,
                                                @Nullable PaymentMethodType paymentSetup, @Nullable PaymentProvider paymentHandler, @NonNull Single<PaymentSetup> createSessionRequestObservable) {

        log.debug("requestPaymentNonce is called");

        // With no handler, no request is made and an empty Optional is returned. Otherwise the
        // returned string is paired with the given setup type in a PaymentInfo.
        return (paymentHandler != null) ? paymentHandler.requestPaymentNonce(activity, paymentNonceRequest, paymentSetup, createSessionRequestObservable)
                .doOnEvent((paymentStateString, throwable) -> ReactiveLogger.logResult(log, "requestPaymentNonce", "nonce is null ? ", paymentStateString != null, throwable))
                .map(paymentStateString -> Optional.of(new PaymentInfo(paymentStateString, paymentSetup))) : Single.just(Optional.empty());
    }

    /**
     * Verifies the payment nonce with 3D Secure through the payment handler
     * @return a Single with the verified payment nonce
     */
    public Single<String> verify3ds(@NonNull ViaRiderActivity activity, @Nullable String paymentNonce, ThreeDsEventTracker threeDsEventTracker, @NonNull Single<PaymentSetup> createSessionRequestObservable, PaymentProvider paymentHandler) {
        // The handler must be non-null, since it is called directly.
        return paymentHandler.verifyWith3ds(activity, paymentNonce,threeDsEventTracker, createSessionRequestObservable);
    }


    public boolean shouldVerifyWith3ds(PaymentNonceRequest paymentNonceRequest, Context context){
        // The feature toggle must be on and the amount must be above zero or unknown. For example,
        // with the toggle on, an amount of 0 gives false, an amount of 500 gives true, and a null
        // request gives true.
        boolean is3dsAvailable = new FeatureToggleRepository(context).shouldVerifyWith3ds();
        boolean amountIsHigherThanZeroOrUnknown = paymentNonceRequest == null || paymentNonceRequest.getAmount() > 0;
        log.info("shouldVerifyWith3ds: is3dsAvailable = " + is3dsAvailable + ", amountIsHigherThanZeroOrUnknown = " + amountIsHigherThanZeroOrUnknown);
        return is3dsAvailable && amountIsHigherThanZeroOrUnknown;
    }

    public boolean isPaymentMethodRequire3ds(PaymentMethodType paymentMethod, PaymentProvider paymentHandler){
        // Whether the handler needs a nonce for this type is used as the 3D Secure requirement.
        boolean isNeedVerify = paymentHandler.requiresNonce(paymentMethod);
        log.info("isPaymentMethodRequire3ds: " + isNeedVerify);
        return isNeedVerify;
    }
}
