/*
 * Adds no state to TException, so a handler can catch this case by type alone; the constructor
 * forwards all four values unchanged.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class CantProposalSmallVanWithCommuterBenefitsError extends TException {
    public CantProposalSmallVanWithCommuterBenefitsError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
