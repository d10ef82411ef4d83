package via.rider.listeners;

/** Told when the map has finished loading, so addresses can be chosen on it. */
public interface AddressSelectionListener {
    void onMapLoaded();
}
