/*
 * Authentication failure that can record which API path was called, read from the failed Retrofit
 * call's request URL.
 */
package via.rider.frontend.error;

public class AuthError extends TException {

    /**
     * Empty rather than null unless the four-argument constructor fills it.
     */
    private String apiPath = "";

    public AuthError(String error) {
        super(error);
    }

    public String getApiPath() {
        return apiPath;
    }

    public AuthError(String message, String errorMessage) {
        super(message, errorMessage);
    }

    /**
     * The call must be non-null, because its request is read at once.
     */
    public AuthError(String message, String errorMessage, String uuid, retrofit2.Call<?> response) {
        super(message, errorMessage, uuid);
        // path of the request that failed authentication
        apiPath = response.request().url().encodedPath();
    }
}
