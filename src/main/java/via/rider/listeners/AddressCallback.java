package via.rider.listeners;

import via.rider.model.AddressEntity2;

/** Receives the address resolved for a selection. */
public interface AddressCallback {
    void onAddressResolved(AddressEntity2 address);
}
