package via.rider.model;

/** Which address the rider is setting: the pickup, the drop-off, a favourite place or a pre-scheduled ride's drop-off. */
public enum AddressType {
    PICKUP, DROPOFF, FAVORITE, PRESCHEDULED_DROPOFF
}
