/*
 * Two pickup lookups are started back to back, and only the second one's result is delivered. That
 * result is then given to RideLocationHolder, which reports the pickup's location type as ADDRESS.
 */
package via.rider.util.address.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.GoogleStandIn;
import via.rider.RideLocationHolder;
import via.rider.frontend.entity.address.GeocodedAddress;
import via.rider.model.AddressType;
import via.rider.settings.AppSettings;

/** Job 19, the pin's address: the map's pin is reverse geocoded and the pickup holds the answer. */
@RunWith(RobolectricTestRunner.class)
public class AddressFinderTest {

    private final GoogleStandIn google = new GoogleStandIn();

    @After
    public void stop() {
        google.stop();
    }

    @Test
    public void onlyTheLatestPinIsResolvedAndHeld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        // The finder reads the Google API address from the preferences written just above.
        AddressFinder finder = new AddressFinder(context, new AddressFinderOptions(true));
        List<GeocodeResult> found = new ArrayList<>();
        LatLng kingsCross = new LatLng(51.5309, -0.1239);
        LatLng towerBridge = new LatLng(51.5056, -0.0755);

        // The pin moved on before the first answer came: that answer is stale.
        finder.find(new AddressRequest(kingsCross, AddressType.PICKUP), found::add, e -> { throw new AssertionError(e); });
        // The second request uses the constructor with type first and coordinates second. The
        // error callbacks throw, so any failed lookup fails the test.
        finder.find(new AddressRequest(AddressType.PICKUP, towerBridge), found::add, e -> { throw new AssertionError(e); });
        // The loop polls until a result arrives, or about five seconds pass. The sleep of 200 ms
        // and the final idle then give a late answer to the first request time to arrive, so a
        // size of 1 shows that answer was dropped.
        for (int i = 0; i < 250 && found.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        // The address held is the answer for the second pin.
        assertEquals("Tower Bridge Rd, London SE1 2UP, UK", found.get(0).getAddress().getFullAddress());
        RideLocationHolder holder = new RideLocationHolder();
        // The holder is given the pin and its result, and reads the location type back for PICKUP.
        holder.setResolvedLocation(towerBridge, found.get(0));
        assertEquals(GeocodedAddress.StopLocation.ADDRESS, holder.getGoogleLocationType(AddressType.PICKUP));
    }
}
