/*
 * Distinguished from other TException types only by class; all four constructor values go straight
 * to the parent.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class NoSuchRide extends TException {
    public NoSuchRide(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
