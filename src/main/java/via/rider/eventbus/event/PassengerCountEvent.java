/*
 * Carries one int count, fixed at construction and never changed.
 */
package via.rider.eventbus.event;

public class PassengerCountEvent {

    private final int count;

    public PassengerCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
