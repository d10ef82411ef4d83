package via.rider.listeners;

/** Told by the map's gesture container when the user touches the map. */
public interface MapInteractionListener {
    void onMapTouch();
}
