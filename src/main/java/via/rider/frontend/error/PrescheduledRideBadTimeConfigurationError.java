/*
 * Error for a pre-scheduled ride whose time setup was rejected; its four constructors pass their
 * arguments unchanged to the matching TException constructors and add nothing.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class PrescheduledRideBadTimeConfigurationError extends TException {
    public PrescheduledRideBadTimeConfigurationError(String message) {
        super(message);
    }

    public PrescheduledRideBadTimeConfigurationError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public PrescheduledRideBadTimeConfigurationError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * Announcement comes second, before the error message, as TException expects.
     */
    public PrescheduledRideBadTimeConfigurationError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
