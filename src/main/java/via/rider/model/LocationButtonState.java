package via.rider.model;

/** What the location button shows, kept as its view tag. */
public enum LocationButtonState {
    LOCATION, ROUTE
}
