package via.rider.components.braintree.listeners;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import via.rider.listeners.NonceListener;

/**
 * Registered on the payment client, it passes each created nonce, or the error, on to the
 * listener set last (set after registering, so a flow can choose its listener).
 */
public class NonceListenerHolder implements PaymentMethodNonceCreatedListener, BraintreeErrorListener {

    private NonceListener<PaymentMethodNonce> listener;

    @SuppressWarnings("unchecked")
    public void setListener(NonceListener<? extends PaymentMethodNonce> listener) {
        this.listener = (NonceListener<PaymentMethodNonce>) listener;
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce nonce) {
        if (listener != null) {
            listener.onNonce(nonce, null);
        }
    }

    @Override
    public void onError(Exception error) {
        if (listener != null) {
            listener.onFailure(error, error instanceof ErrorWithResponse ? ((ErrorWithResponse) error).getStatusCode() : null);
        }
    }
}
