package via.rider.listeners;

import via.rider.eventbus.event.AddressSelectedEvent;

/** Told when a suggested address is picked. */
public interface AddressEventListener {
    void onSuggestedAddressSelected(AddressSelectedEvent event);
}
