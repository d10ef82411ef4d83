package via.rider.frontend.error;

import java.io.Serializable;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/**
 * Error for a voucher code the server rejected; each of its four constructors passes its arguments
 * unchanged to the matching TException constructor and adds no state.
 */
public class VoucherCodeError extends TException implements Serializable {
    public VoucherCodeError(String message) {
        super(message);
    }

    public VoucherCodeError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public VoucherCodeError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }

    /**
     * Only this form sets the announcement; the others leave it null.
     */
    public VoucherCodeError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message, announcement , errorMessage, uuid);
    }
}
