/*
 * Only its class sets it apart from TException; message, announcement, errorMessage and uuid are
 * forwarded to the parent untouched.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class ServiceInactiveError extends TException {
    public ServiceInactiveError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
