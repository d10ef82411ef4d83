package via.rider.interfaces;

import via.rider.model.AddressEntity2;

/** Receives the address geocoded for a position. */
public interface AddressResultCallback {
    void onAddressResult(AddressEntity2 address);
}
