package via.rider.model;

/** Which address a search or a location belongs to. Stored by ordinal: keep the order. */
public enum AddressType {
    PICKUP, DROPOFF, FAVORITE, PRESCHEDULED_DROPOFF
}
