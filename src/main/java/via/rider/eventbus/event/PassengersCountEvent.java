/*
 * Adds a second int, newCount, beside the parent's count; both are set once in the constructor.
 */
package via.rider.eventbus.event;

public class PassengersCountEvent extends PassengerCountEvent {

    private final int newCount;

    public PassengersCountEvent(int count, int newCount) {
        super(count);
        this.newCount = newCount;
    }

    public int getNewCount() {
        return newCount;
    }
}
