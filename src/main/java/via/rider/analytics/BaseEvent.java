/*
 * Base for analytics events: each subclass fills the shared attribute map in its constructor and
 * names the event, and the type defaults to Other.
 */
package via.rider.analytics;

import com.mparticle.MParticle;

import java.util.HashMap;

public abstract class BaseEvent {

    private final HashMap<String, String> attributes = new HashMap<>();

    public final HashMap<String, String> getAttributes() {
        return attributes;
    }

    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    public abstract String getEventName();
}
