package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;
import via.rider.interfaces.AddressResultCallback;
import via.rider.model.AddressEntity;

/**
 * The prescheduled dropoff was geocoded (pickup already resolved): the destination is set and the prescheduled ride validated.
 */
class PrescheduledDropoffAddressCallback implements AddressResultCallback {
    final MapActivity activity;
    final LatLng pickupLatLng;

    PrescheduledDropoffAddressCallback(MapActivity activity, LatLng pickupLatLng) {
        this.activity = activity;
        this.pickupLatLng = pickupLatLng;
    }

    @Override
    public void onAddressResult(AddressEntity address) {
        activity.updateDestinationAddresses(true, address);
        new MapRideValidationListener(activity, activity.getCredentials()).onAddressResolved(address);
    }
}
