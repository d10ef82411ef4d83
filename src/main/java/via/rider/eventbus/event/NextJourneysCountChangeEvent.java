/*
 * Carries one int count, fixed at construction; nothing checks its range, so a negative value
 * passes through.
 */
package via.rider.eventbus.event;

public class NextJourneysCountChangeEvent {

    private final int count;

    public NextJourneysCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
