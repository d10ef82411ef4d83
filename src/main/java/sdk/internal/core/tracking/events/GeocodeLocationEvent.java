/*
 * Builds an app/geo event from text values set one by one. Each setter fills its own data key, and
 * setContext adds the application id.
 */
package sdk.internal.core.tracking.events;

import android.content.Context;

import com.aldabex.mobile.fortersdk.utils.HashUtils;

import core.tracking.mobile.sdk.events.BaseEvent;

/** A location with its reverse-geocoded address and mock-provider status. */
public class GeocodeLocationEvent extends BaseEvent {
    public GeocodeLocationEvent() {
        super("app/geo");
    }

    /**
     * Coordinates arrive as strings; no number or range check is done.
     */
    public void setLongitude(String v) { put("longitude", v); }
    public void setLatitude(String v) { put("latitude", v); }
    public void setLocality(String v) { put("locality", v); }
    public void setCountryName(String v) { put("countryName", v); }
    public void setPostalCode(String v) { put("postalCode", v); }
    public void setMockStatus(String v) { put("mockStatus", v); }
    public void setThoroughfare(String v) { put("thoroughfare", v); }

    /** Adds the reporting app's id. */
    public void setContext(Context context) { put("applicationId", HashUtils.getApplicationId(context)); }
}
