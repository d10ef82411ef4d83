package via.rider.frontend.entity.ride.prescheduled;

/**
 * How a prescheduled ride repeats: once (OT), daily (D) or weekly (W).
 */
public enum RepeatType {
    OT, D, W
}
