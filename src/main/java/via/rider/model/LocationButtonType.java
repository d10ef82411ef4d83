package via.rider.model;

/** What the in-ride location button centres the map on. */
public enum LocationButtonType {
    CURRENT_LOCATION, CURRENT_CAR_LOCATION
}
