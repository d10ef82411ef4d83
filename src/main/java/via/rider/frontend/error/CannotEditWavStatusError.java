/*
 * Error for a WAV status edit that was refused; its four constructors pass their arguments
 * unchanged to the matching TException constructors, so every value ends up stored in APIError.
 */
package via.rider.frontend.error;

import java.io.Serializable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class CannotEditWavStatusError extends TException implements Serializable {
    public CannotEditWavStatusError(String message) {
        super(message);
    }

    public CannotEditWavStatusError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public CannotEditWavStatusError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * The announcement comes before the error message here, in the same order TException and
     * APIError expect.
     */
    public CannotEditWavStatusError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
