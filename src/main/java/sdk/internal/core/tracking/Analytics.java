/*
 * Wraps each tracked action in a TrackEvent and hands it to the Logger, which queues it in the
 * engine's buffer.
 */
package sdk.internal.core.tracking;

import org.json.JSONObject;

import core.tracking.mobile.sdk.engine.Logger;
import core.tracking.mobile.sdk.events.BaseEvent;
import sdk.internal.core.tracking.events.EventSource;

/**
 * Tracks named app events (screens, user actions) as "app/track" events.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Nothing is sent here; the result is the buffer's answer to queueEvent. The source must not
     * be null, because its name is read.
     */
    public boolean trackEvent(EventSource source, String name, String value, JSONObject extra, String category) {
        return Logger.getInstance().queueEvent(new TrackEvent(source, name, value, extra, category));
    }

    private static final class TrackEvent extends BaseEvent {
        TrackEvent(EventSource source, String name, String value, JSONObject extra, String category) {
            super("app/track");
            put("source", source.name());
            put("name", name);
            put("value", value);
            // A null extra, value or category is stored as JSON null, so all five keys always
            // appear in data.
            put("extra", extra);
            put("category", category);
        }
    }
}
