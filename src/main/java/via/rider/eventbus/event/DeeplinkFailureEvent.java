package via.rider.eventbus.event;

/** A deep link attribution that failed: where it was seen, a code and the service's message. */
public class DeeplinkFailureEvent {

    private final String errorDetails;
    private final String errorCode;
    private final String errorMessage;

    public DeeplinkFailureEvent(String errorDetails, String errorCode, String errorMessage) {
        this.errorDetails = errorDetails;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorDetails() { return errorDetails; }
    public String getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}
