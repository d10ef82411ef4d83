package via.rider.interfaces;

/** Told when the map camera starts to move (reason as GoogleMap.OnCameraMoveStartedListener gives it). */
public interface ApiAvailableTask {
    void onCameraMoveStarted(int reason);
}
