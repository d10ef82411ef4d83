// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.core.exception;

/** A checkout step that failed: the card was refused or the provider could not be reached. */
public class CheckoutException extends RuntimeException {
    public CheckoutException(String message) {
        super(message);
    }

    public CheckoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
