/*
 * Builds the analytics attribute map for an in-ride tipping view, filled once in the constructor
 * from the controller's ride id and tipping response.
 */
package via.rider.controllers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.ride.TippingObject;

/** Analytics attributes of the in-ride tipping view being shown: the ride, the phase and the options offered. */
class TippingImpressionAttributes extends HashMap<String, String> {
    final InRideController controller;

    TippingImpressionAttributes(InRideController controller) {
        this.controller = controller;
        // A ride id that is not set is stored as the text "null".
        put("ride_id", String.valueOf(controller.rideId));
        put("ride_phase", "in_ride");
        if (controller.tippingResponse != null && controller.tippingResponse.getTippingObjects() != null) {
            List<String> options = new ArrayList<>();
            for (TippingObject option : controller.tippingResponse.getTippingObjects()) {
                options.add(option.getTitle());
            }
            // The titles are stored as the list's text, e.g. "[A, B]"; without tipping objects the
            // key is left out.
            put("displayed_options", String.valueOf(options));
        }
    }
}
