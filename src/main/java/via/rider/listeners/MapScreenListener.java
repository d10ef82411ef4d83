package via.rider.listeners;

/** Implemented by the map screen; declares no calls of its own. */
public interface MapScreenListener {
}
