package via.rider.listeners;

/** Implemented by the map screen for the booking flow; declares no calls of its own. */
public interface BookingListener {
}
