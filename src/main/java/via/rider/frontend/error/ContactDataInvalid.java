/*
 * Carries nothing beyond TException; only its type differs, and all four constructor arguments
 * pass up unchanged in order.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class ContactDataInvalid extends TException {
    public ContactDataInvalid(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
