/*
 * Sends one event to the app's Analytics dispatcher, turning the event's type string back into an
 * MParticle event type.
 */
package via.rider.analytics;

import com.mparticle.MParticle;

import via.rider.util.Analytics;

public class EventTracker {
    public static void track(BaseEvent event) {
        String eventTypeName = event.getEventType();
        MParticle.EventType eventType = null;
        // A null type string passes a null type on, while a string that matches no constant makes
        // valueOf throw.
        if (eventTypeName != null) {
            eventType = MParticle.EventType.valueOf(eventTypeName);
        }
        Analytics.dispatchEvent(event.getEventName(), eventType, event.getAttributes());
    }
}
