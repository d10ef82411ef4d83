/*
 * ApiErrorParser picks this class when "error_type" equals its simple name,
 * "AirportServiceInactive", and builds it through this four-argument constructor.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class AirportServiceInactive extends TException {
    public AirportServiceInactive(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
