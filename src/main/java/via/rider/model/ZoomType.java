package via.rider.model;

/** What the map zooms to while a ride proposal shows: the whole trip, or the way to the pickup. */
public enum ZoomType {
    ORIGIN_DESTINATION, ORIGIN_PICKUP
}
