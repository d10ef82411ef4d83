/*
 * Carries one boxed Long; FareInfoEvent extends this class and reuses it unchanged.
 */
package via.rider.eventbus.event;

public class RideRequestEvent {

    private final Long requestData;

    public RideRequestEvent(Long requestData) {
        this.requestData = requestData;
    }

    public Long getRequestData() {
        return requestData;
    }
}
