package via.rider.repository;

import android.content.Context;

import via.rider.util.Optional;

/** The id of the ride the rider is in, if any. */
public class RideRepository extends BaseRepository {

    private static final String RIDE_ID = "via.rider.repository.RIDE_ID";

    public RideRepository(Context context) {
        super(context, "via.rider.repository.RIDE_PREFS");
    }

    public Optional<Long> getRideId() {
        return preferences.contains(RIDE_ID) ? Optional.of(getLong(RIDE_ID, 0)) : Optional.empty();
    }

    public void save(Long rideId) {
        setLong(RIDE_ID, rideId);
    }

    /** Drops the stored id only when it is the given ride's. */
    public void dropIfExist(Long rideId) {
        if (rideId != null && rideId.equals(getRideId().orElse(null))) {
            drop();
        }
    }
}
