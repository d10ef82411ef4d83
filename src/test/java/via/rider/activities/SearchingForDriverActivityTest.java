/*
 * Runs the searching-for-driver and street-view screens for a signed-in rider whose device
 * location is fixed. signIn() points the app at the backend, saves London, creates an account
 * through the API, stores its credentials, sets the "standin.location" property and waits until a
 * location request answers. Each test then builds its screen and checks what it shows, the result
 * it finishes with, or the waypoints the backend last received for the rider. stop() shuts the
 * backend and clears the property so the next test starts unlocated.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.model.LatLng;

import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.request2.CreateAccountRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideRepository;
import via.rider.settings.AppSettings;
import via.rider.util.BackgroundExecutor;
import viavan.rider.R;

/**
 * Job 20's hand-over to the ride: the searching screen's heartbeats carry the location and no
 * driver sends the rider back with the message; the pickup's street view (job 23) opens on the
 * panorama and keeps the heartbeat going.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class SearchingForDriverActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void stop() {
        backend.stop();
        System.clearProperty("standin.location");
    }

    /**
     * Unlike ScreenWait.await, this version polls every 20 ms for at most about 4 s and then
     * asserts the condition, so a timeout fails the test here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Context signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        // Creates the account through the API and keeps the returned WhoAmI credentials for the
        // repository below.
        Credentials me = ApiProvider.getInstance().getViaAPI().createAccount(new CreateAccountRequest(null, 2L, null,
                new AccountCreationRequest(new AddressInfo("Ada", "L", null), new SignupRequest("ada@example.com", "+4420", null, null, false),
                        "pw", null, null, null, null, null), null)).execute().body().getWhoAmI();
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        // The latitude 51.51 set here is what the waypoint assertion checks later.
        System.setProperty("standin.location", "51.51,-0.13");
        // A one-element array lets the lambda set the flag while the local itself stays
        // effectively final.
        boolean[] located = new boolean[1];
        BackgroundExecutor.getInstance().requestLocation(location -> located[0] = true);
        // The wait ensures a location is known before any screen starts sending heartbeats.
        await(() -> located[0]);
        return app;
    }

    @Test
    public void noDriverGoesBackWithTheMessage() throws Exception {
        Context app = signIn();
        // Sets up the backend to answer this rider's search with no driver and this message.
        backend.noDriverAvailable("ada@example.com", "No drivers nearby");

        Intent intent = new Intent(app, SearchingForDriverActivity.class)
                .putExtra("bookingPickupHeader", "Pickup:").putExtra("pickupLocation", "1 Main St")
                .putExtra("canCancelRide", true);
        SearchingForDriverActivity activity = Robolectric.buildActivity(SearchingForDriverActivity.class, intent).setup().get();
        // The header and address extras are joined with a space.
        assertEquals("Pickup: 1 Main St", ((TextView) activity.findViewById(R.id.tvSearchingPickup)).getText().toString());

        // The screen finishes on its own once the backend reports no driver.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("gotFTTGError", false));
        assertEquals("No drivers nearby", result.getStringExtra("noAvailableDriverMessage"));
        // The first waypoint the backend received carries the device latitude, within 1e-9.
        assertEquals(51.51, backend.lastWaypoints("ada@example.com").get(0).path("latlng").path("lat").asDouble(), 1e-9);
    }

    @Test
    public void aCancelThatFailsKeepsTheRiderSearching() throws Exception {
        Context app = signIn();
        // Stores 7 in the ride repository before the screen starts, so the cancel button has a
        // saved ride to act on.
        new RideRepository(app).save(7L);
        SearchingForDriverActivity activity = Robolectric.buildActivity(SearchingForDriverActivity.class,
                new Intent(app, SearchingForDriverActivity.class).putExtra("canCancelRide", true)).setup().get();
        backend.stop(); // the connection is lost
        activity.findViewById(R.id.btnSearchingCancel).performClick();
        // A failed cancel shows a dialog, and the screen stays open.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void streetViewShowsThePickupPanorama() throws Exception {
        Context app = signIn();
        // The extra key is the class-qualified name, and the event carries the pickup position,
        // three floats, the address and 7L.
        Intent intent = new Intent(app, StreetViewActivity.class).putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG",
                new OpenStreetViewEvent(new LatLng(51.51, -0.13), 90f, 0f, 1f, "1 Main St", null, null, null, 7L));
        StreetViewActivity activity = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        // The loading view is already gone right after setup.
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals("1 Main St", activity.pickupAddressText.getText().toString());
        // Waypoints reaching the backend while street view is open show that the heartbeat
        // continues there.
        await(() -> backend.lastWaypoints("ada@example.com") != null);
        assertFalse(activity.isFinishing());
    }
}
