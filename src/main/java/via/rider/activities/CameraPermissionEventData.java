package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the camera permission impression (asked for the QR scan).
 */
class CameraPermissionEventData extends HashMap<String, String> {
    final MapActivity activity;

    CameraPermissionEventData(MapActivity activity) {
        this.activity = activity;
        put("source", "qr_scan");
    }
}
