/*
 * A TException subtype with nothing added; its constructor hands all four values to the parent, in
 * the same order.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class RideStatusError extends TException {
    public RideStatusError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
