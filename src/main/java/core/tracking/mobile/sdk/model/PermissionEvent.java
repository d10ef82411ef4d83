package core.tracking.mobile.sdk.model;

import android.content.Context;

import com.aldabex.mobile.fortersdk.utils.HashUtils;

import core.tracking.mobile.sdk.events.BaseEvent;

/** A location report whose status tells that the location permission is missing. */
public class PermissionEvent extends BaseEvent {
    public PermissionEvent() {
        super("app/permission");
    }

    public void setLatitude(String v) { put("latitude", v); }
    public void setLongitude(String v) { put("longitude", v); }
    public void setStatus(String v) { put("status", v); }
    public void setProvider(String v) { put("provider", v); }

    /** Adds the reporting app's id. */
    public void setContext(Context context) { put("applicationId", HashUtils.getApplicationId(context)); }
}
