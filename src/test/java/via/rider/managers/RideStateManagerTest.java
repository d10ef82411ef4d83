/*
 * Checks that RideStateManager keeps the ride saved in RideRepository through a generic APIError
 * and drops it only on NoSuchRide.
 */
package via.rider.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.error.APIError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.repository.RideRepository;

/** A heartbeat error ends the current ride only when the server says the ride does not exist. */
@RunWith(RobolectricTestRunner.class)
public class RideStateManagerTest {

    @Test
    public void onlyNoSuchRideEndsTheRide() {
        RideRepository rides = new RideRepository(RuntimeEnvironment.getApplication());
        rides.save(77L);
        // Ride 77 is saved before the manager is constructed, and the first assertion shows the
        // manager reports it.
        RideStateManager manager = new RideStateManager(rides);
        manager.onHeartbeatError(new APIError("timeout"));
        // The timeout check must come before the NoSuchRide call, because afterwards there is no
        // ride left to compare.
        assertEquals(Long.valueOf(77L), manager.getCurrentRide());
        manager.onHeartbeatError(new NoSuchRide("gone", null, null, null));
        assertNull(manager.getCurrentRide());
    }
}
