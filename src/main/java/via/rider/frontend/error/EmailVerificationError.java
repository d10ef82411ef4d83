/*
 * Error for a failed email verification; its four constructors forward unchanged to TException, so
 * message, frontend error, UUID and announcement are kept in APIError.
 */
package via.rider.frontend.error;

import java.io.Serializable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class EmailVerificationError extends TException implements Serializable {
    public EmailVerificationError(String message) {
        super(message);
    }

    public EmailVerificationError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public EmailVerificationError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * Only this form sets the EmailVerificationAnnouncement; with the other three, getAnnouncement
     * returns null.
     */
    public EmailVerificationError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
