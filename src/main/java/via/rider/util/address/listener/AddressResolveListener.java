package via.rider.util.address.listener;

import via.rider.model.AddressEntity;

/** Receives the address a position was resolved to. */
public interface AddressResolveListener {
    void onAddressResolved(AddressEntity address);
}
