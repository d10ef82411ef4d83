package via.rider.interfaces;

/** Implemented by the map screen; declares no calls of its own. */
public interface MapCallbacks {
}
