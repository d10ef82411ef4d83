/*
 * Holds no extra data; the constructor passes message, announcement, errorMessage and uuid to
 * TException exactly as given.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class InvalidPromoCode extends TException {
    public InvalidPromoCode(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
