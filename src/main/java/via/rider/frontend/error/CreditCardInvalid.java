/*
 * Error for a credit card the server rejected; each of its four constructors passes its arguments
 * unchanged to the matching TException constructor, adding no fields.
 */
package via.rider.frontend.error;

import java.io.Serializable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class CreditCardInvalid extends TException implements Serializable {
    public CreditCardInvalid(String message) {
        super(message);
    }

    public CreditCardInvalid(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public CreditCardInvalid(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * Only this form stores an announcement; the other forms leave getAnnouncement returning null.
     */
    public CreditCardInvalid(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
