package via.rider.listeners;

import via.rider.model.AddressEntity;

/** Receives the address resolved for a selection. */
public interface AddressCallback {
    void onAddressResolved(AddressEntity address);
}
