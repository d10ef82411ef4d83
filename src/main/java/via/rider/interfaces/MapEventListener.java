package via.rider.interfaces;

/** Implemented by the map screen for its screen events; declares no calls of its own (the map drawing events are in listeners.MapEventListener). */
public interface MapEventListener {
}
