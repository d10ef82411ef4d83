package core.tracking.mobile.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the SDK: a type, the time it was made and its data, serialised as
 * {"type": ..., "timestamp": ..., "data": {...}}.
 */
public abstract class BaseEvent {
    private final String eventType;
    private final long timestamp;
    final JSONObject data = new JSONObject();

    protected BaseEvent(String eventType) {
        this(eventType, System.currentTimeMillis());
    }

    protected BaseEvent(String eventType, long timestamp) {
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEventType() {
        return eventType;
    }

    /** Stores one data field; null is kept as JSON null. */
    protected void put(String key, Object value) {
        try {
            data.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignored) {
            // only non-finite numbers are refused
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getEventType());
            json.put("timestamp", timestamp);
            json.put("data", data);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
