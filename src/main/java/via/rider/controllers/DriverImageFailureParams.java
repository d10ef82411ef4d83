/*
 * Attribute map logged when the driver image fails to load: a driver-image flag and the ride id as
 * text, which is "null" when the controller has none.
 */
package via.rider.controllers;

import java.util.HashMap;

class DriverImageFailureParams extends HashMap<String, String> {

    final DriverImageRequestListener listener;

    DriverImageFailureParams(DriverImageRequestListener listener) {
        this.listener = listener;
        put("is_driver_img", "True");
        put("ride_id", String.valueOf(listener.controller.rideId));
    }
}
