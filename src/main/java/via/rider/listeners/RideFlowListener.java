package via.rider.listeners;

/** Told of the map gestures and address resets that move the ride flow. */
public interface RideFlowListener {
    void onAddressesCleared();

    void onMapMoveStarted(boolean isCancelable);

    void onMapTouch(float x, float y);
}
