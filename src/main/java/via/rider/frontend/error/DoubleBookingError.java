/*
 * A separate TException type so callers can tell this failure apart; the constructor only hands
 * its four values upward.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class DoubleBookingError extends TException {
    public DoubleBookingError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
