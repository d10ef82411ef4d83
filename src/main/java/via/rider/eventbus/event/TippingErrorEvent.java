/*
 * Carries the APIError given at construction; getError returns that same reference.
 */
package via.rider.eventbus.event;

import via.rider.frontend.error.APIError;

public class TippingErrorEvent {

    private final APIError error;

    public TippingErrorEvent(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}
