/*
 * Analytics attributes for a given ride: ride_id, rider_id and driver_id, each turned into text
 * with String.valueOf in the constructor.
 */
package via.rider.controllers;

import java.util.HashMap;

import via.rider.frontend.entity.ride.RideInfo;

class RideDataMap extends HashMap<String, String> {

    final RideController bookingController;

    final Long rideId;
    final RideInfo rideData;

    RideDataMap(RideController bookingController, Long rideId, RideInfo rideData) {
        this.bookingController = bookingController;
        this.rideId = rideId;
        this.rideData = rideData;
        put("ride_id", String.valueOf(rideId));
        // rideData must be non-null here, since its getters are called directly.
        put("rider_id", String.valueOf(rideData.getRiderId()));
        put("driver_id", String.valueOf(rideData.getDriverId()));
    }
}
