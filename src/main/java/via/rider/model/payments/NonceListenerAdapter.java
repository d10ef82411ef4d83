package via.rider.model.payments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;

import io.reactivex.SingleEmitter;

import via.rider.listeners.NonceListener;

/**
 * The {@link NonceListenerAdapter} is a Braintree nonce listener implementation that forwards to an emitter
 * supplied by a {@link BraintreePaymentProvider} instance. It delegates onNonce or
 * onFailure to that emitter.
 */
class NonceListenerAdapter implements NonceListener<PaymentMethodNonce> {
    //////////////// Members ////////////////
    final BraintreePaymentProvider provider;
    final SingleEmitter emitter;

    //////////////// Constructor ////////////////

    /**
     * Constructor
     *
     * @param provider whose logger is used.
     * @param emitter  will be used for notifying the nonce.
     */
    NonceListenerAdapter(BraintreePaymentProvider provider, SingleEmitter emitter) {
        // The provider's log is used, so these messages appear under BraintreePaymentProvider.
        this.provider = provider;
        this.emitter = emitter;
    }

    /**
     * Called to pass a new payment method nonce to its listeners.
     *
     * @param nonce     the newly created payment method nonce
     * @param errorCode an optional string passed along with the nonce
     */
    @Override
    public void onNonce(@NonNull PaymentMethodNonce nonce, @Nullable String errorCode) {
        provider.log.debug("setNonceListenerToNonceEmitter, nonceCreated");
        // Every nonce callback resolves the emitter through onSuccess, passing the value of
        // nonce.getNonce().
        emitter.onSuccess(nonce.getNonce());
    }

    /**
     * Called in case of failure to notify the supplied emitter of the error.
     *
     * @param cancellation an error object
     * @param responseCode an optional response code
     */
    @Override
    public void onFailure(@Nullable Exception cancellation, @Nullable Integer responseCode) {
        provider.log.error("setNonceListenerToNonceEmitter, nonce failed", cancellation);
        // The cause and the response code are wrapped together. The emitter always receives a
        // non-null NonceCreationException, even when cancellation or responseCode is null.
        emitter.onError(new NonceCreationException(cancellation, responseCode));
    }

}
