/*
 * An app/network content event with a timestamp given by the caller, whose interface names collect
 * in one array.
 */
package sdk.internal.core.tracking.events;

import org.json.JSONArray;
import org.json.JSONObject;

import core.tracking.mobile.sdk.events.ContentEvent;

/** The current network: its type, Wi-Fi name, metering, proxies and interface addresses. */
public class NetworkInterfacesEvent extends ContentEvent {
    private final JSONArray interfaces = new JSONArray();

    public NetworkInterfacesEvent(long timestamp) {
        super("app/network", timestamp);
        // The array is put into data once, here; addInterface appends to the same array, so later
        // additions still appear in the JSON.
        put("interfaces", interfaces);
    }

    /**
     * Adding the same value twice stores it twice.
     */
    public void addInterface(String v) { interfaces.put(v); }
    public void setNetworkType(String v) { put("currentNetworkType", v); }
    public void setWifiSsid(String v) { put("wifiSsid", v); }
    public void setMetered(String v) { put("metered", v); }
    public void setInterfaceAddresses(JSONObject v) { put("interfaceAddresses", v); }
}
