package via.rider.activities;

import via.rider.listeners.AddressCallback;
import via.rider.model.AddressEntity;

/**
 * The dropoff address was geocoded: the dropoff flow goes on with it.
 */
class DropoffAddressCallback implements AddressCallback {
    final MapActivity activity;
    final boolean isDO;

    DropoffAddressCallback(MapActivity activity, boolean isDO) {
        this.activity = activity;
        this.isDO = isDO;
    }

    @Override
    public void onAddressResolved(AddressEntity address) {
        activity.onDropoffAddressSelected(isDO, address);
    }
}
