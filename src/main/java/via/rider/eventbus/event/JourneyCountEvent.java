/*
 * Adds nothing to NextJourneysCountChangeEvent; the int count goes straight to the parent.
 */
package via.rider.eventbus.event;

public class JourneyCountEvent extends NextJourneysCountChangeEvent {

    public JourneyCountEvent(int count) {
        super(count);
    }
}
