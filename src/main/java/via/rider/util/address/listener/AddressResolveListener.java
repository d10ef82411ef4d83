package via.rider.util.address.listener;

import via.rider.model.AddressEntity2;

/** Takes the address found for a position. */
public interface AddressResolveListener {
    void onAddressResolved(AddressEntity2 address);
}
