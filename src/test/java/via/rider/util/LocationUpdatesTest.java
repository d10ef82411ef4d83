/*
 * Checks BackgroundExecutor's location updates, using the location put in the standin.location
 * property. One location arrives at once and one more per 5000 ms interval; none arrive after
 * removal, and a second removal returns false. The property is cleared after the test.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The walking path's location updates: one location each interval until they are removed, once. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {

    @After
    public void noLocation() {
        System.clearProperty("standin.location");
    }

    @Test
    public void updatesComeEachIntervalUntilRemoved() {
        System.setProperty("standin.location", "40.75,-73.99");
        List<Location> received = new ArrayList<>();
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        LocationCallback callback = executor.requestLocationUpdates(received::add, 5000);
        // idle runs what is already due, which delivers the first location; idleFor of 5000 ms
        // covers one interval and delivers the second, so the count is 2.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, received.size());
        // The delivered latitude must match 40.75 to within 1e-9.
        assertEquals(40.75, received.get(1).getLatitude(), 1e-9);

        assertTrue(executor.removeLocationUpdates(callback));
        // Ten seconds would have held two more intervals, but the count stays 2 after removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(2, received.size());
        // Removing the same callback a second time returns false.
        assertFalse(executor.removeLocationUpdates(callback));
    }
}
