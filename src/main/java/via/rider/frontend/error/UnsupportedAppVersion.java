/*
 * A plain TException subtype; message, announcement, errorMessage and uuid go to the parent
 * constructor exactly as received.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class UnsupportedAppVersion extends TException {
    public UnsupportedAppVersion(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement, errorMessage, uuid);
    }
}
