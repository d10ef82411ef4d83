/*
 * Holds a table indexed by RideStatus ordinal and sized to all statuses. ACCEPTED gets the value
 * 1, BOARDED gets 2, and every other status stays 0.
 */
package via.rider.activities;

import via.rider.frontend.entity.ride.RideStatus;

// Maps ride status ordinals to switch case indices.
class RideStatusSwitchMap {
    static final int[] rideStatusMap = new int[RideStatus.values().length];

    static {
        try {
            rideStatusMap[RideStatus.ACCEPTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            rideStatusMap[RideStatus.BOARDED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
