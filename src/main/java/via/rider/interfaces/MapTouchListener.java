package via.rider.interfaces;

/** Told when the user touches the map. */
public interface MapTouchListener {
    void onMapTouch();
}
