/*
 * Checks that the autocomplete and geocode request factories send their requests to the Google API
 * address stored in the app preferences, and that the synchronous response body comes back as the
 * typed response class. Each test writes the address returned by google.start into the preferences
 * before it builds its request. The After method stops the GoogleStandIn after every test, so the
 * next test starts its own.
 */
package via.rider.frontend.geoapi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GoogleStandIn;
import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.settings.AppSettings;

/** Address autocomplete and geocode with the proxy toggle off go straight to the Google API and come back typed. */
@RunWith(RobolectricTestRunner.class)
public class AutocompleteRequestFactoryTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * GoogleStandIn, which stop shuts down afterwards.
     */
    private final GoogleStandIn google = new GoogleStandIn();

    @After
    public void stop() {
        google.stop();
    }

    @Test
    public void directAutocompleteComesBackTyped() throws Exception {
        // commit, unlike apply, writes synchronously, so the address is stored before the factory
        // on the next line is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();

        // The success and error callbacks are empty because executeSynchronously hands back the
        // response directly. The cast on body() means a reply of another type fails with
        // ClassCastException before any assertion runs.
        AutocompleteResponse response = (AutocompleteResponse) new AutocompleteRequestFactory("bridge", "test-key", null, "51.5,-0.12", "session")
                .createRequest(r -> { }, e -> { }).executeSynchronously().body();

        assertEquals(GeocodeStatus.OK, response.getStatus());
        // The place id is read from the first entry of the geocoded address list.
        assertEquals("ldn-tower-bridge", response.getGeocodedAddressList().get(0).getPlaceId());
    }

    @Test
    public void directGeocodeLooksUpTheAddress() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();

        GeocodeResponse response = (GeocodeResponse) new GeocodeRequestFactory("Tower Bridge", "test-key")
                .createRequest(r -> { }, e -> { }).executeSynchronously().body();

        assertEquals(GeocodeStatus.OK, response.getStatus());
        assertEquals("Tower Bridge Rd, London SE1 2UP, UK", response.getAddressEntity().getFormattedAddress());
    }
}
