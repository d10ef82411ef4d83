package via.rider.activities;

import java.util.HashMap;

/* package */ class RideStatusEventMap extends HashMap<String, String> {

    /* package */ final BaseSupportActivity controller;

    /* package */ RideStatusEventMap(BaseSupportActivity controller) {
        this.controller = controller;
        put("ride_id", controller.getRideIdText());
        // Records "NULL" when there are no ride details or they carry no ride id.
        put("ride_status", (controller.hasRideDetails()) ?
                (controller.rideDetails.getRideId() != null ? controller.getRideStatus() : "NULL")
                : "NULL");
        put("origin", controller.getOrigin());
    }
}
