/*
 * Adds no state to TException; a separate class lets callers catch this case alone, and all four
 * arguments pass up unchanged.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class PrescheduledRideOverbookingError extends TException {
    public PrescheduledRideOverbookingError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
