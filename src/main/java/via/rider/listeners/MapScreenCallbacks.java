package via.rider.listeners;

/** Told when the map screen's map controller is ready. */
public interface MapScreenCallbacks {
    void onMapControllerReady();
}
