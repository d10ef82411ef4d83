package via.rider.interfaces;

import via.rider.model.AddressEntity;

/** Receives the address geocoded for a position. */
public interface AddressResultCallback {
    void onAddressResult(AddressEntity address);
}
