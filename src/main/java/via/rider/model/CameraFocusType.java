package via.rider.model;

/** What the map camera frames: the origin and the pickup, or the origin and the destination. */
public enum CameraFocusType {
    ORIGIN_PICKUP, ORIGIN_DESTINATION
}
