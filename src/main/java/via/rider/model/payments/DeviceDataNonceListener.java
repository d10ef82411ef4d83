/*
 * Wraps a NonceListener so that a successful nonce is passed on only through the owner's
 * device-data collection. Failures go straight to the wrapped callback.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import via.rider.listeners.NonceListener;

class DeviceDataNonceListener implements NonceListener<PaymentMethodNonce> {
    final BraintreePaymentProvider owner;
    final BraintreeFragment deviceDataClient;
    final NonceListener callback;

    DeviceDataNonceListener(BraintreePaymentProvider owner, BraintreeFragment deviceDataClient, NonceListener callback) {
        this.owner = owner;
        this.deviceDataClient = deviceDataClient;
        this.callback = callback;
    }

    @Override
    public void onNonce(@NonNull PaymentMethodNonce paymentMethodNonce, String nonceType) {
        owner.log.debug("setNonceListener, nonceCreated collecting device data");
        // The callback gets the original nonce and type from the listener handed to
        // collectDeviceData, so forwarding waits until that collection answers.
        owner.collectDeviceData(deviceDataClient, (BraintreeResponseListener<String>) deviceData -> callback.onNonce(paymentMethodNonce, nonceType));
    }

    @Override
    public void onFailure(@Nullable Exception e, @Nullable Integer braintreeErrorCode) {
        owner.log.debug("setNonceListener, nonce failed", e);
        callback.onFailure(e, braintreeErrorCode);
    }
}
