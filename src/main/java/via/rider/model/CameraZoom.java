package via.rider.model;

/** The map camera's zoom band, reported when it changes. */
public enum CameraZoom {
    CITY, STREET, BUILDING
}
