package via.rider.listeners;

import via.rider.frontend.response.ServiceAreaResponse;

/** Told when the service area of the ride is updated. */
public interface RideUpdateListener {
    void onRideUpdated(ServiceAreaResponse serviceAreaResponse);
}
