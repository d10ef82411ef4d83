/*
 * Connects the address resolver to MapActivity: each resolved address goes unchanged to
 * applyPickupLocation, so it sets the pickup and not the drop-off.
 */
package via.rider.activities;

import via.rider.model.AddressEntity;
import via.rider.util.address.listener.AddressResolveListener;

/**
 * Applies the resolved pickup address.
 */
class PickupAddressResolveListener implements AddressResolveListener {
    final MapActivity activity;

    PickupAddressResolveListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddressResolved(AddressEntity address) {
        activity.applyPickupLocation(address);
    }
}
