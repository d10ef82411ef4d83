package via.rider.listeners;

/** Implemented by the map screen for ride events; declares no calls of its own. */
public interface RideEventsListener {
}
