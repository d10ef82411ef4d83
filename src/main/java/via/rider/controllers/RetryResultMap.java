/*
 * Analytics attributes for a retry on the controller's current ride: ride_id plus a fixed retry
 * result.
 */
package via.rider.controllers;

import java.util.HashMap;

class RetryResultMap extends HashMap<String, String> {

    final RideController bookingController;

    RetryResultMap(RideController bookingController) {
        this.bookingController = bookingController;
        put("ride_id", bookingController.getRideId());
        put("result", "retry");
    }
}
