package via.rider.interfaces;

/** Receives the full address text resolved for the map screen. */
public interface MapScreenCallback {
    void onAddressResolved(String fullAddress);
}
