/*
 * An app/sensors content event that stores camera info and sensors as JSON arrays.
 */
package core.tracking.mobile.sdk.model;

import org.json.JSONArray;

import core.tracking.mobile.sdk.events.ContentEvent;

/** The device's cameras and sensors. */
public class SensorsEvent extends ContentEvent {
    public SensorsEvent() {
        super("app/sensors");
    }

    /**
     * The data key is cameras, not cameraInfo.
     */
    public void setCameraInfo(JSONArray v) { put("cameras", v); }
    public void setSensors(JSONArray v) { put("sensors", v); }
}
