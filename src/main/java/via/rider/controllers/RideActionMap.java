/*
 * Analytics attributes pairing the controller's ride_id with the given action; a null ride id is
 * stored as the text null.
 */
package via.rider.controllers;

import java.util.HashMap;

class RideActionMap extends HashMap<String, String> {

    final RideController bookingController;
    final String action;

    RideActionMap(RideController bookingController, String action) {
        this.bookingController = bookingController;
        this.action = action;
        put("ride_id", String.valueOf(bookingController.getRideId()));
        put("action", action);
    }
}
