/*
 * Differs from TException only by type, so it can be caught on its own; all four constructor
 * values are forwarded unchanged.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class PrescheduledRideTimeslotError extends TException {
    public PrescheduledRideTimeslotError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
