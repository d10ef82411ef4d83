/*
 * Braintree implementation of PaymentProvider, kept as a lazily created singleton, that turns
 * card, PayPal and Google Pay requests into Braintree nonces and can run 3-D Secure on a nonce.
 * Each nonce path first waits for the PaymentSetup Single, then builds a BraintreeFragment from
 * the setup's client token inside Single.create. It registers a NonceListenerAdapter on that
 * fragment through setNonceListenerToNonceEmitter, and only then fires the Braintree request, so
 * the SDK callback resolves that emitter. Card and PayPal requests collect device data before the
 * nonce is delivered; Google Pay and 3-D Secure do not. Whether a method can be added is checked
 * against AccountUtils, and Google Pay also asks Braintree under the 5000 ms timeoutMillis limit.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.braintree.listeners.NonceListenerHolder;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.listeners.NonceListener;
import via.rider.util.StringUtil;
import via.rider.util.Logger;
import via.rider.util.ReactiveLogger;
import via.rider.util.AccountUtils;
import via.rider.util.SafeCall;

/**
 * The {@link BraintreePaymentProvider} is the implementation of the {@link PaymentProvider} interface for Braintree.
 * <p>
 * It describes the Braintree payment providers specific logic and flow, exposed as generic methods defined by the interface.
 */
public class BraintreePaymentProvider
    implements PaymentProvider {
  //////////////// Singleton instance ////////////////

  private static BraintreePaymentProvider instance = null;

  //////////////// Members ////////////////
  private static final Long timeoutMillis = 5000L;

  /**
   * Log
   */
  Logger log = Logger.create(BraintreePaymentProvider.class);

  //////////////// Public Static Methods ////////////////

  /**
   * Exposed getter for the singleton.
   *
   * @return the singleton instance.
   */
  public static BraintreePaymentProvider getInstance() {
    // The instance is created on the first call and then returned on every later call, so its log
    // field is shared by all callers.
    if (instance == null) {
      instance = new BraintreePaymentProvider();
    }
    return instance;
  }

  //////////////// Private Methods ////////////////
  private Single<String> getPaypalNonce(final ViaRiderActivity activity, final String clientToken) {

    // The request runs inside the lambda given to Single.create. It asks for a PayPal billing agreement with
    // device data collection enabled.
    return
        Single.create(
            (SingleOnSubscribe<String>) emitter -> {
              // The request is built on each subscription, so subscribing again starts a new
              // billing-agreement flow with a new client and listener.
              PayPalRequest request = new PayPalRequest();
              request.shippingAddressRequired(false);
              request.billingAgreementDescription("");

              // createBraintreeClient declares the checked InvalidArgumentException when the
              // client token cannot be used; the catch hands it to the emitter as the Single's
              // error.
              try {
                // Bootstrap the braintree client to communicate with the Braintree
                // backend.
                BraintreeFragment braintreeClient =
                    createBraintreeClient(activity, clientToken);

                // Initialize the listener that waits for nonce generation.
                setNonceListenerToNonceEmitter(
                    braintreeClient, true, emitter);

                // The listener is already attached when requestBillingAgreement runs, so the
                // PayPal result reaches the emitter through the device-data wrapper set by the
                // true flag.
                log.debug(
                    "getPaypalNonce, request billing agreement with Braintree");

                // Request for nonce generation from Braintree.
                PayPal.requestBillingAgreement(braintreeClient, request);
              } catch (InvalidArgumentException e) {
                log.error("getPaypalNonce failes", e);
                emitter.onError(e);
              }
            });
  }

  //////////////// Override Methods ////////////////

  @Override
  public Single<Boolean> canAddPaymentMethod(final ViaRiderActivity activity,
                                        PaymentMethodType paymentMethodType,
                                        Single<PaymentSetup> setupSingle) {
    log.debug("canAddPaymentMethod start");

    // Credit cards are always addable. PayPal, voucher, Opal Pay and cash are addable only while
    // AccountUtils reports none added yet. Google Pay needs an asynchronous Braintree check. Opal
    // Connect and any other type give false. A null type throws NullPointerException at the
    // switch.
    switch (paymentMethodType) {

      case CREDIT_CARD:
        log.debug("canAddPaymentMethod, type is CREDIT_CARD, return true");
        return Single.just(true);

      case PAYPAL:
        log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",
            paymentMethodType,
            !AccountUtils.isPaymentMethodAdded(
                paymentMethodType)));
        // For example, once a PayPal method is stored isPaymentMethodAdded returns true, so this
        // emits false.
        return Single.just(!
            AccountUtils.isPaymentMethodAdded(paymentMethodType));

      case GOOGLE_PAY:
        log.debug(
            "canAddPaymentMethod, type is GOOGLE_PAY, checking with Braintree");
        return isGooglePayAvailable(activity, setupSingle);

      case VOUCHER:
        log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",
            paymentMethodType,
            !AccountUtils.isPaymentMethodAdded(
                paymentMethodType)));
        return Single.just(!AccountUtils.isPaymentMethodAdded(
            paymentMethodType));
      case OPAL_PAY:
        log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",
            paymentMethodType,
            !AccountUtils.isPaymentMethodAdded(
                paymentMethodType)));
        return Single.just(!AccountUtils.isPaymentMethodAdded(
            paymentMethodType));


      case CASH:
        log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",
            paymentMethodType,
            !AccountUtils.isPaymentMethodAdded(
                paymentMethodType)));
        return Single.just(!AccountUtils.isPaymentMethodAdded(
            paymentMethodType));

      case OPAL_CONNECT:
      // OPAL_CONNECT is grouped with default, so it gets the same false answer as any type not
      // listed.
      default:
        log.debug(String.format(
            "canAddPaymentMethod, type is %s, return false",
            paymentMethodType));
        return Single.just(false);
    }
  }

  /**
   * Parses the amount as a base-10 int: "250" gives true, while "0" and "-5" give false. A null or
   * non-numeric string throws NumberFormatException, which inside verifyWith3ds's flatMap becomes
   * the Single's error.
   */
  private boolean isPositiveInteger(String s) {
    return Integer.parseInt(s) > 0;
  }

  /**
   * The card, PayPal and 3-D Secure paths build their client here; requestGooglePayNonce and
   * isGooglePayAvailable call BraintreeFragment.newInstance directly.
   */
  private BraintreeFragment createBraintreeClient(ViaRiderActivity activity,
                                  String clientToken) throws InvalidArgumentException {
    return BraintreeFragment.newInstance(activity, clientToken);
  }

  @Override
  public boolean requiresNonce(@NonNull PaymentMethodType paymentMethodType) {
    // This set differs from getPaymentIdType's mapping: PayPal gives false here but NONCE there,
    // and Google Pay gives true here but NONE there. equals on the constants means a null type
    // simply gives false.
    return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType)
        || PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType);
  }

  @Override
  public Single<PaymentReturnInfo> fetchClientToken(ViaRiderActivity activity,
                                                                    String token) {
    // No network call is made: the given token is wrapped as it is in a PaymentReturnInfo whose
    // other two fields are null, and activity is unused.
    return Single.just(new PaymentReturnInfo(token, null, null));
  }

  private Single<Boolean> isGooglePayAvailable(final ViaRiderActivity activity,
                                          Single<PaymentSetup> singleSetup) {

    // If Google Pay is already stored, the method returns false at once, without subscribing to
    // the setup or asking Braintree.
    if (!AccountUtils.isPaymentMethodAdded(
        PaymentMethodType.GOOGLE_PAY)) {
      log.debug(
          "isGooglePayAvailable, google pay is NOT already added, checking");
      // Subscribing to the result subscribes to singleSetup, and readiness is then asked of a
      // fresh BraintreeFragment built from the setup's client token.
      return singleSetup
          .flatMap(
              setup ->
                  ReactiveLogger.timeoutWithDefault(
                      Single.create(
                          (
                              SingleOnSubscribe<Boolean>) x -> {
                            // newInstance can throw InvalidArgumentException here; Single.create
                            // turns an exception thrown from its subscribe lambda into an error
                            // signal, which then reaches timeoutWithDefault along with false and
                            // the 5000 ms limit.
                            GooglePayment
                                .isReadyToPay(
                                    BraintreeFragment
                                        .newInstance(
                                            activity, setup.getClientToken()),
                                    googlePayReady -> {
                                      {
                                        log.debug(
                                            "isGooglePayAvailable isReadyToPayWithGoogle() = " + googlePayReady + " , IS_DEBUG = false");
                                        x.onSuccess(googlePayReady);
                                      }
                                    });
                          }),
                      false,
                      timeoutMillis,
                      TimeUnit.MILLISECONDS)
                      .doOnEvent(
                          (r, t) -> {
                            {
                              // doOnEvent logs either outcome: r holds the Boolean on success and
                              // t the Throwable on error, with the other one null.
                              ReactiveLogger.logResult(this.log,
                                  "isGooglePayAvailable",
                                  "isGooglePayAvailable", r, t);
                            }
                          }));
    } else {
      log.debug(
          "isGooglePayAvailable, google pay is already added, return false");
      return Single.just(false);
    }
  }

  @Override
  public Single<String> getPaymentStringForPaymentMethod(
      final ViaRiderActivity activity,
      PaymentMethodType paymentMethodType,
      CreditCardData creditCardObject,
      Single<PaymentSetup> singleSetup) {
    log.debug("getPaymentStringForPaymentMethod start");

    // Only CREDIT_CARD and PAYPAL produce a payment string here. Google Pay nonces come from
    // requestPaymentNonce, so Google Pay falls to default with every other type and fails with
    // PaymentMethodNotSupportedException.
    switch (paymentMethodType) {

      case CREDIT_CARD:
        log.debug("getPaymentStringForPaymentMethod, payment method is credit card, getting nonce");
        // The card nonce needs the client token, so the setup is awaited first through flatMap; an
        // error from singleSetup skips tokenizing.
        return singleSetup
            .flatMap(
                setup ->
                    getCreditCardNonce(
                        activity, creditCardObject,
                        setup
                            .getClientToken()));

      case PAYPAL:
        log.debug("getPaymentStringForPaymentMethod, payment method is paypal, getting nonce");
        return singleSetup
            .flatMap(
                setup ->
                    getPaypalNonce(
                        activity,
                        setup
                            .getClientToken()));

      case VOUCHER:
      case OPAL_CONNECT:
      case OPAL_PAY:
      default:
        log.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error",
            paymentMethodType));
        return Single.error(
            new PaymentMethodNotSupportedException());
    }
  }

  private Single<String> getCreditCardNonce(
      final ViaRiderActivity activity,
      final CreditCardData creditCardData,
      final String clientToken) {

    return
        Single.create(
            (SingleOnSubscribe<String>) emitter -> {
              // The card fields are copied on each subscription. getCardNumber, getExpiration and
              // getCvv are called without null checks, so a missing part throws inside the lambda
              // and Single.create delivers it as the error.
              CardBuilder cardBuilder =
                  new CardBuilder();

              // Braintree receives the plain card number.
              cardBuilder.cardNumber(
                  creditCardData
                      .getCardNumber()
                      .getPlainNumber());

              cardBuilder
                  .expirationMonth(creditCardData.getExpiration().getMonth());
              cardBuilder
                  .expirationYear(creditCardData.getExpiration().getYear());
              cardBuilder.cvv(
                  creditCardData.getCvv().toString());

              try {
                // Bootstrap the braintree client to communicate with the Braintree
                // backend.
                BraintreeFragment braintreeClient =
                    createBraintreeClient(activity, clientToken);

                // Initialize the listener that waits for nonce generation.
                setNonceListenerToNonceEmitter(
                    braintreeClient, true, emitter);

                log.debug("getCreditCardNonce, tokenize credit card with Braintree");

                // Request for nonce generation from Braintree.
                Card
                    .tokenize(braintreeClient, cardBuilder);
              } catch (InvalidArgumentException e) {
                log.error("getCreditCardNonce fails", e);
                emitter.onError(e);
              }
            });
  }

  @Override
  public Single<String> requestPaymentNonce(
      final ViaRiderActivity activity,
      final PaymentNonceRequest paymentNonceRequest,
      final PaymentMethodType paymentMethodType,
      Single<PaymentSetup> singleSetup) {
    log.debug("requestPaymentNonce start");

    // equals is called on the constant, so a null type takes the error branch instead of throwing.
    if (PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType)) {
      log.debug("requestPaymentNonce, payment type is GOOGLE_PAY");
      return singleSetup
          .flatMap(
              setup ->
                  requestGooglePayNonce(activity, setup.getClientToken(),
                      paymentNonceRequest));
    } else {
      log.debug("requestPaymentNonce, payment type is NOT GOOGLE_PAY, return an error");
      return Single.error(
          new PaymentMethodNotSupportedException());
    }
  }

  private Single<String> requestGooglePayNonce(
      final ViaRiderActivity activity,
      final String clientToken,
      final PaymentNonceRequest paymentNonceRequest) {
    log.debug("verifyByUserAndRequestGooglePayNonce start");

    // There is no try/catch here, unlike the card and PayPal paths: an InvalidArgumentException
    // from newInstance escapes the lambda and Single.create delivers it as the error. The false
    // flag means no device data is collected before the nonce is emitted.
    return Single.create(
        (SingleOnSubscribe<String>)
            (emitter) -> {
              // Bootstrap the braintree client to communicate with the Braintree
              // backend.
              BraintreeFragment braintreeClient =
                  BraintreeFragment.newInstance(activity, clientToken);

              // Initialize the listener that waits for nonce generation.
              setNonceListenerToNonceEmitter(
                  braintreeClient, false, emitter);

              log.debug("verifyByUserAndRequestGooglePayNonce, request payment with Braintree");

              // Request for nonce generation from Braintree.
              GooglePayment.requestPayment(
                  braintreeClient,
                  createGooglePaymentRequest(
                      paymentNonceRequest));
            });
  }

  private GooglePaymentRequest
  createGooglePaymentRequest(PaymentNonceRequest paymentNonceRequest) {
    log.debug(
        "getGooglePaymentRequest preparePaymentRequest(); price = "
            + paymentNonceRequest.getPrice()
            + " currency = "
            + paymentNonceRequest.getCurrency()
            + " is price final "
            + paymentNonceRequest.isPriceFinal());

    // Create the TransactionInfo instance for the GooglePaymentRequest.
    TransactionInfo.Builder builder =
        TransactionInfo.newBuilder()
            .setTotalPrice(
                StringUtil.valueOf(
                    paymentNonceRequest.getPrice()))
            .setTotalPriceStatus(
                paymentNonceRequest.isPriceFinal()
                    ? WalletConstants.TOTAL_PRICE_STATUS_FINAL
                    : WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED)
            .setCurrencyCode(
                StringUtil.valueOf(
                    paymentNonceRequest.getCurrency()));

    // Only transaction info is set on the request: the total and currency come from
    // paymentNonceRequest as strings, and the status is FINAL when isPriceFinal() is true and
    // ESTIMATED otherwise.
    GooglePaymentRequest googlePaymentRequest =
        new GooglePaymentRequest();
    googlePaymentRequest
        .transactionInfo(builder.build());

    return googlePaymentRequest;
  }

  /**
   * Setting the PaymentMethodNonce from braintree-sdk callback to nonce listener.
   *
   * @param braintreeClient   the braintree client.
   * @param nonceListener     the desired nonce listener to notify during nonce
   *                          creation.
   * @param collectDeviceData flag that indicates whether to collect device data
   *                          prior to issuing the nonce listener, and thus adds
   *                          some latency.
   */
  private <NonceType extends PaymentMethodNonce> void setNonceListener(BraintreeFragment braintreeClient, @NonNull NonceListener<NonceType> nonceListener, boolean collectDeviceData) {

    log.debug("setNonceListener: setNonceListener(), collectDeviceData = " + collectDeviceData);
    // Add the desired listener to the block-holder.
    NonceListenerHolder nonceListenerHolder = new NonceListenerHolder();
    // The holder is what gets registered on the client, and the listener chosen below is set on
    // it; each call adds one more holder to that client.
    braintreeClient.addListener(nonceListenerHolder);

    // With the flag set, DeviceDataNonceListener is given this provider, the client and the real
    // listener, in place of the listener itself.
    if (collectDeviceData) {
      log.debug("setNonceListener collectDeviceData is true");
      // Intercept the nonce handler with a device-data collector.
      nonceListenerHolder.setListener(new DeviceDataNonceListener(this, braintreeClient, nonceListener));
    } else {
      log.debug("setNonceListener collectDeviceData is false");
      nonceListenerHolder.setListener(nonceListener);
    }
  }

  /**
   * Package-private and delegates straight to DataCollector.collectDeviceData; the device-data
   * string arrives later through callback, not as a return value.
   */
  void collectDeviceData(BraintreeFragment client, @NonNull BraintreeResponseListener<String> callback) {
    DataCollector
        .collectDeviceData(client, callback);
  }

  /**
   * Setting the PaymentMethodNonce from braintree-sdk callback to the
   * supplied emitter-handle.
   *
   * @param braintreeClient the braintree client.
   * @param emitter         the emitter handle that will receive the newly created nonce.
   */
  private void setNonceListenerToNonceEmitter(BraintreeFragment braintreeClient, boolean collectDeviceData, SingleEmitter<String> emitter) {
    log.debug("setNonceListenerToNonceEmitter start");
    // Register the nonce listener to be called when a nonce is generated.
    this.setNonceListener(
        braintreeClient, new NonceListenerAdapter(this, emitter), collectDeviceData);
  }

  @Override
  public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
    // Cards and PayPal are identified by a nonce; every other listed type, Google Pay included,
    // gets NONE, as does any unlisted one.
    switch (paymentMethodType) {
      case CREDIT_CARD:
      case PAYPAL:
        return PaymentIdType.NONCE;
      case OPAL_PAY:
      case GOOGLE_PAY:
      case VOUCHER:
      case CASH:
      case OPAL_CONNECT:
      default:
        return PaymentIdType.NONE;
    }
  }

  @Override
  public Single<String> verifyWith3ds(final ViaRiderActivity activity, final String passedNonce,
                                 final ThreeDsEventTracker threeDS,
                                 Single<PaymentSetup> singleSetup) {
    return singleSetup.flatMap(
            setupData -> {
              // A null passedNonce falls back to the nonce held in the setup data.
              final String nonce = passedNonce == null ? setupData.getNonce() : passedNonce;
              // The amount string decides whether 3-D Secure runs: for example "250" verifies,
              // while "0" returns the nonce unchanged without creating a client.
              if (isPositiveInteger(setupData.getAmount())) {
                log.info("verifyWith3ds: amount is " + setupData.getAmount() + " performing 3ds verification");
                // The client is created inside flatMap, so an InvalidArgumentException from
                // createBraintreeClient fails the returned Single.
                final BraintreeFragment braintreeClient = createBraintreeClient(activity, setupData.getClientToken());
                return get3dSecureNonce(braintreeClient,
                        nonce,
                        setupData.getAmount(), threeDS);
              } else {
                log.info("verifyWith3ds: amount is " + setupData.getAmount() + " skipping 3ds verification");
                return Single.just(nonce);
              }
            }
    );
  }

  private Single<String> get3dSecureNonce(final BraintreeFragment braintreeClient,
                                                          final String nonce,
                                                          final String amount, ThreeDsEventTracker threeDS) {
    // Record the amount on the tracker before the verification starts.
    threeDS.setAmount(amount);

    // setAmount above runs as soon as get3dSecureNonce is called, before anyone subscribes;
    // sendRequest and the verification run only when the created Single is subscribed.
    return Single.create(
        (SingleOnSubscribe<String>) emitter -> {
              // The request carries the amount converted from cents, for example "1250" is sent as
              // "12.50".
              ThreeDSecureRequest threeDSecureRequest = createThreeDSecureRequest(nonce, amount);

              // Initialize the listener that waits for nonce generation.
              setNonceListenerToNonceEmitter(
                  braintreeClient, false, emitter);

              log.debug(
                  "get3dSecureNonce, request billing agreement with Braintree");

              threeDS.sendRequest();

              // Request for nonce generation from Braintree.
              ThreeDSecure.performVerification(braintreeClient,
                  threeDSecureRequest,
                  (request, threeDSecureLookup) ->
                  {
                    // The liability-shift flag is read along the lookup's card nonce and its
                    // ThreeDSecureInfo, through SafeCall with Boolean false as the default value;
                    // the cast unboxes that Object result.
                    boolean threeDsNeeded = (Boolean) SafeCall.getOrDefault(() -> threeDSecureLookup.getCardNonce().getThreeDSecureInfo().isLiabilityShiftPossible(), Boolean.valueOf(false));
                    log.debug(
                        String.format(
                            "get3dSecureNonce, threeDsNeeded = %1$s, lookup  = %2$s",
                            threeDsNeeded,
                            threeDSecureLookup));
                    // The flag is recorded on the tracker before continuePerformVerification continues with the lookup.
                    threeDS.setNeeds3ds(threeDsNeeded);
                    // Verification always continues, whatever the flag, and the verified nonce
                    // then reaches the emitter through the listener attached above.
                    ThreeDSecure
                            .continuePerformVerification(
                            braintreeClient,
                            request,
                            threeDSecureLookup);
                  });
            });
  }

  private ThreeDSecureRequest createThreeDSecureRequest(String nonce, String price) {
    ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
    // Version "2" of 3-D Secure is requested for the given nonce.
    threeDSecureRequest.versionRequested("2");
    threeDSecureRequest.nonce(nonce);
    String dollerPrice = convertCentsToDollars(price);

    threeDSecureRequest.amount(dollerPrice);
    return threeDSecureRequest;
  }

  private String convertCentsToDollars(String price) {
    try {
      // The value is parsed as whole cents and the decimal point moved two places left: "1250"
      // gives "12.50", "5" gives "0.05", "-300" gives "-3.00". Anything Integer.parseInt rejects,
      // such as "12.5", null or a value above 2147483647, is logged and returned unchanged.
      return BigDecimal.valueOf(Integer.parseInt(price)).movePointLeft(2).toString();
    } catch (Exception ex) {
      log.error(String.format("Failed to convert %1$s from cents to dollars", price), ex);
    }
    return price;
  }

  @Override
  public PaymentProviderEnum getProviderType() {
    return PaymentProviderEnum.BRAINTREE;
  }

  /**
   * Returns null rather than a Single, so callers must not chain on the result for this provider.
   */
  @Override
  public Single<EncryptedCardDetails> getEncryptedCreditCard(
      ViaRiderActivity activity,
      CreditCardData creditCardObject,
      Single<PaymentSetup> singleSetup) {
    return null;
  }
}
