package via.rider.eventbus.event;

/**
 * Booking events, as the booking states they set.
 */
public final class BookingEventType {

    public static final BookingState BOOKED = BookingState.BOOKED;

    private BookingEventType() {
    }
}
