/*
 * ApiErrorParser picks this class when "error_type" equals its simple name,
 * "AccountInactiveError", and builds it through this four-argument constructor.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class AccountInactiveError extends TException {
    public AccountInactiveError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
