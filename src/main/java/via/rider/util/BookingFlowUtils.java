package via.rider.util;

/** The booking flow's shared state. */
public final class BookingFlowUtils {

    private BookingFlowUtils() {
    }

    /** Forgets the booking under way, when the pickup is reset. */
    public static void reset() {
        BookingTracker.setBookDialogPath(null);
        BookingTracker.setOrigin(null);
    }
}
