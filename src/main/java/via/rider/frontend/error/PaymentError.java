/*
 * Error for a failed payment; each of its four constructors passes its arguments unchanged to the
 * matching TException constructor and adds no state.
 */
package via.rider.frontend.error;

import java.io.Serializable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class PaymentError extends TException implements Serializable {
    public PaymentError(String message) {
        super(message);
    }

    public PaymentError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public PaymentError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * Announcement comes second, before the error message, matching the TException order.
     */
    public PaymentError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
