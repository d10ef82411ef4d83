package via.rider.interfaces;

/** Implemented by the map screen for connection state; declares no calls of its own. */
public interface ConnectionListener {
}
