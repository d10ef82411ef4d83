/*
 * Common base for the specific server errors in this package; each of its four constructors passes
 * straight to the APIError constructor with the same parameters and adds no state.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class TException extends APIError {

    public TException(String message) {
        super(message);
    }

    public TException(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public TException(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    public TException(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
