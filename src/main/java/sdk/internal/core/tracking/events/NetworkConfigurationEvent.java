/*
 * An app/network/configuration content event whose single data key holds the given JSON object.
 */
package sdk.internal.core.tracking.events;

import org.json.JSONObject;

import core.tracking.mobile.sdk.events.ContentEvent;

/** The device's saved Wi-Fi configurations. */
public class NetworkConfigurationEvent extends ContentEvent {
    public NetworkConfigurationEvent() {
        super("app/network/configuration");
    }

    public void setConfiguration(JSONObject v) { put("configuration", v); }
}
