/*
 * Error raised when a subscription is required; each of its four constructors passes its arguments
 * unchanged to the matching TException constructor and adds no state.
 */
package via.rider.frontend.error;

import java.io.Serializable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class SubscriptionRequiredError extends TException implements Serializable {
    public SubscriptionRequiredError(String message) {
        super(message);
    }

    public SubscriptionRequiredError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public SubscriptionRequiredError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * Announcement comes before the error message, matching the TException order.
     */
    public SubscriptionRequiredError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
