/*
 * Error for an invalid name, with three constructors forwarding to TException; it has no
 * announcement form, so getAnnouncement stays null.
 */
package via.rider.frontend.error;

public class NameInvalidError extends TException {
    public NameInvalidError(String message) {
        super(message);
    }

    public NameInvalidError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    public NameInvalidError(String message, String errorMessage, String uuid) {
        super(message, errorMessage, uuid);
    }
}
