/*
 * Generic payment nonce callback. Success supplies a non-null nonce and an optional message;
 * failure may carry an exception, a status code, or neither.
 */
package via.rider.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Callback for nonce
 */
public interface NonceListener<NonceType extends PaymentMethodNonce> {
    void onNonce(@NonNull NonceType nonce, @Nullable String message);
    void onFailure(@Nullable Exception exception,  @Nullable Integer statusCode);
}
