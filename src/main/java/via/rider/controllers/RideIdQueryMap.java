/*
 * Analytics map holding only the controller's current ride id under ride_id, filled once at
 * construction.
 */
package via.rider.controllers;

import java.util.HashMap;

class RideIdQueryMap extends HashMap<String, String> {
    final RideController bookingController;

    RideIdQueryMap(RideController bookingController) {
        this.bookingController = bookingController;
        put("ride_id", String.valueOf(bookingController.getRideId()));
    }
}
