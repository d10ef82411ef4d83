/*
 * Each call sends one Navigation event named "address_selected", carrying the address text and a
 * pickup-or-dropoff label.
 */
package via.rider.util;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

/** Logs the address the rider set as pickup or dropoff. */
public final class AddressAnalytics {

    private AddressAnalytics() {
    }

    public static void trackSelection(String address, boolean isDropoff) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("address", address);
        // false maps to "pickup", and a null address is sent as a null value.
        attributes.put("type", isDropoff ? "dropoff" : "pickup");
        Analytics.logEventWithAttributes("address_selected", MParticle.EventType.Navigation, attributes);
    }
}
