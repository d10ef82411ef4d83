package via.rider.managers;

import via.rider.frontend.error.APIError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.repository.RideRepository;

/** The rider's current ride as the app keeps it; the server saying the ride no longer exists ends it. */
public class RideStateManager {

    private final RideRepository rideRepository;

    public RideStateManager(RideRepository rideRepository) {
        this.rideRepository = rideRepository;
    }

    /** The id of the current ride; null when there is none. */
    public Long getCurrentRide() {
        return rideRepository.getRideId().orElse(null);
    }

    public void onHeartbeatError(APIError error) {
        if (error instanceof NoSuchRide) {
            rideRepository.drop();
        }
    }
}
