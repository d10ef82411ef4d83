/*
 * Stores the last known ride id as a long and the ride's details as an object, each under its own
 * key in one preferences file.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.ride.RideDetails;

/** The last ride id the app saw details for, and those details. */
public class RideDetailsRepository extends BaseRepository {

    private static final String LAST_RIDE_ID = "via.rider.repository.LAST_KNOWN_RIDE_ID";
    private static final String DETAILS = "via.rider.repository.RIDE_DETAILS";

    public RideDetailsRepository(Context context) {
        super(context, "via.rider.repository.RIDE_DETAILS_PREFS");
    }

    public Long getLastKnownRideId() {
        // contains is checked first so an unset id comes back as null instead of the 0 default,
        // which keeps a stored id of 0 apart from no id.
        return preferences.contains(LAST_RIDE_ID) ? getLong(LAST_RIDE_ID, 0) : null;
    }

    public void setLastKnownRideId(long rideId) {
        setLong(LAST_RIDE_ID, rideId);
    }

    public void save(RideDetails rideDetails) {
        saveObject(DETAILS, rideDetails);
    }
}
