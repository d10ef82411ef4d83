/*
 * Carries one message string, set at construction; a null is stored as given.
 */
package via.rider.eventbus.event;

public class NoAvailableDriverEvent {

    private final String message;

    public NoAvailableDriverEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
