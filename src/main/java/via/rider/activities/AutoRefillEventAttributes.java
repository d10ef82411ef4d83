package via.rider.activities;

import java.util.HashMap;

/** Attributes of an auto-refill change on the ride credit screen: whether the rider is in a ride. */
class AutoRefillEventAttributes extends HashMap<String, String> {

    AutoRefillEventAttributes(RideCreditActivity activity) {
        put("during_ride", activity.isDuringRide() ? "yes" : "no");
    }
}
