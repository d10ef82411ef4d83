/*
 * Wraps a single untyped payload; receivers must cast it to what the sender stored.
 */
package via.rider.eventbus.event;

public class PaymentEvent {

    private final Object payload;

    public PaymentEvent(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
