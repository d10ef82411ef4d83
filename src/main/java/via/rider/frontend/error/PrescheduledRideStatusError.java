/*
 * A TException subtype without fields; the constructor passes message, announcement, errorMessage
 * and uuid upward in the same order.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class PrescheduledRideStatusError extends TException {
    public PrescheduledRideStatusError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
