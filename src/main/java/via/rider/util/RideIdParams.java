/*
 * A one-entry map holding the owner's current ride id under "ride_id". When no ride id is present
 * it holds the text "NULL" instead.
 */
package via.rider.util;

import java.util.HashMap;

class RideIdParams extends HashMap<String, String> {

    final KioskTimeoutManager owner;

    RideIdParams(KioskTimeoutManager owner_) {
        super();
        owner = owner_;
        put("ride_id", owner.rideRepository.getRideId().isPresent() ?
                String.valueOf(owner.rideRepository.getRideId().orElse(null)) :
                "NULL");
    }
}
