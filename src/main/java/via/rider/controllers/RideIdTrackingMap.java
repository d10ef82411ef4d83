/*
 * Single-entry analytics map with ride_id taken from the controller when constructed; later ride
 * changes are not reflected.
 */
package via.rider.controllers;

import java.util.HashMap;

class RideIdTrackingMap extends HashMap<String, String> {

    final RideController bookingController;

    RideIdTrackingMap(RideController bookingController) {
        this.bookingController = bookingController;
        put("ride_id", String.valueOf(bookingController.getRideId()));
    }
}
