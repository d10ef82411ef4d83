/*
 * Attribute map logged when the van image fails to load: a van-image flag and the ride id as text,
 * "null" when the controller has none.
 */
package via.rider.controllers;

import java.util.HashMap;

class VanImageFailureParams extends HashMap<String, String> {

    final VanImageRequestListener listener;

    VanImageFailureParams(VanImageRequestListener listener) {
        this.listener = listener;
        put("is_van_img", "True");
        put("ride_id", String.valueOf(listener.controller.rideId));
    }
}
