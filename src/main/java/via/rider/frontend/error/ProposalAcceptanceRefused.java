/*
 * Carries no extra data; message, announcement, errorMessage and uuid go straight to TException,
 * and only the class marks this case.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class ProposalAcceptanceRefused extends TException {
    public ProposalAcceptanceRefused(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
