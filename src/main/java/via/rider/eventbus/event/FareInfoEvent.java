/*
 * Adds nothing to RideRequestEvent; the constructor passes its Long straight to the parent.
 */
package via.rider.eventbus.event;

public class FareInfoEvent extends RideRequestEvent {

    public FareInfoEvent(Long requestData) {
        super(requestData);
    }
}
