package via.rider.repository;

import android.content.Context;

/** Counters of the rider's rides and credit balance. */
public class RideCounterRepository extends BaseRepository {

    public RideCounterRepository(Context context) {
        super(context, "via.rider.repository.RIDE_COUNTER_PREFS");
    }
}
