/*
 * A TException subtype with no fields of its own; message, announcement, errorMessage and uuid go
 * straight to the parent constructor.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class CardDoesNotBelongToRiderError extends TException {
    public CardDoesNotBelongToRiderError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
