package via.rider.frontend.entity.ride;

/**
 * Whether a prescheduled ride is confirmed or only reserved.
 */
public enum ConfirmationType {
    CONFIRMED, RESERVED
}
