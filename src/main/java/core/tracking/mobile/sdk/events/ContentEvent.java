package core.tracking.mobile.sdk.events;

import org.json.JSONObject;

/**
 * An event that describes a device state. The events cache compares its data, so an unchanged
 * state is not sent again while its cache entry is valid.
 */
public abstract class ContentEvent extends BaseEvent {
    protected ContentEvent(String eventType) {
        super(eventType);
    }

    protected ContentEvent(String eventType, long timestamp) {
        super(eventType, timestamp);
    }

    public JSONObject getJson() {
        return data;
    }

    public Object getData() {
        return data;
    }
}
