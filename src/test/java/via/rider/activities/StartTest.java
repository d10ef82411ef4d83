/*
 * Checks how the app starts from the launcher intent. Logged out, HomeActivity shows
 * SplashFragment and then the welcome pager with login and sign-up buttons. Logged in, the start
 * reaches MapActivity and starts no second map. The tests also check that a connectivity broadcast
 * with Wi-Fi and mobile both down marks the app offline and shows an alert, and that a locale
 * broadcast reloads the rider configuration's FAQ link. setUp starts a BackendStandIn, stores its
 * URL as the server URL, grants location permissions and sets a default standin.location; tearDown
 * passes the backend to MapStart.close.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** The start (job 1): splash, then the welcome pager, or logged in the map, opened once; and the connectivity receiver (job 39). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final BackendStandIn backend = new BackendStandIn();

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // This default location is overridden by loggedInStartAt for the logged-in tests.
        System.setProperty("standin.location", "51.5074,-0.1278");
    }

    @After
    public void tearDown() {
        MapStart.close(backend);
    }

    /**
     * Polls up to 200 rounds of 100 ms looper time plus 20 ms real sleep. It ends without
     * asserting, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The null check is needed because the pager's views do not exist while the splash is still
     * showing.
     */
    private static boolean shown(HomeActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void loggedOutStartShowsSplashThenWelcomePager() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // Only create() runs here, so the fragment container is checked while the splash is the
        // first fragment.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch).create();
        HomeActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof via.rider.fragments.SplashFragment);

        // Completes the lifecycle so the start can move on from the splash to the pager.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> shown(activity, R.id.btnSignUp));

        assertTrue(shown(activity, R.id.btnLogin));
        assertTrue(shown(activity, R.id.btnSignUp));
        assertEquals(activity.getString(R.string.home_first_page_title),
                ((TextView) activity.findViewById(R.id.tvPageTitle)).getText().toString());
        // The city resolved from the default location must have id 2.
        assertEquals(Long.valueOf(2), activity.getCity().getCityId());
    }

    /** A logged-in start at the place: it opens the map, and only once. */
    private MapActivity loggedInStartAt(String place) throws Exception {
        System.setProperty("standin.location", place);
        Context app = RuntimeEnvironment.getApplication();
        // A rider is registered through the API and the credentials are saved, so the launch takes
        // the logged-in path.
        Credentials ada = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
        new CredentialsRepository(app).saveCredentials(ada.getId(), ada.getAuthToken());
        // MapStart.follow takes the launch intent and follows the started screens through to the
        // map.
        MapActivity map = MapStart.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // The condition is never true, so this always runs all 200 rounds, giving any delayed
        // extra start time to be queued before the check below.
        waitFor(() -> false);
        // Drains every remaining started intent and fails if any of them targets MapActivity,
        // which is what "only once" means here.
        for (Intent more; (more = shadowOf(map).getNextStartedActivity()) != null; ) {
            assertFalse(more.getComponent().getClassName().equals(MapActivity.class.getName()));
        }
        return map;
    }

    @Test
    public void loggedInStartOpensTheMapOnce() throws Exception {
        loggedInStartAt("51.5074,-0.1278");
    }

    @Test
    public void loggedInStartOutsideEveryCityShowsTheMap() throws Exception {
        assertTrue(loggedInStartAt("51.4839,-0.6044").findViewById(R.id.pick_up_button).isShown()); // Windsor: no city served
    }

    @Test
    public void connectivityLossMarksOfflineAndShowsDialog() throws Exception {
        // Built without an intent, because only the connectivity receiver is under test.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both network types are marked disconnected, so no connection remains.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the broadcast to the receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ViaRiderApplication.getInstance().isDeviceOnline());
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.no_internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void localeChangeReloadsRiderConfiguration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The rider is created with a raw HTTP POST to the server instead of TestRiders; its id
        // and auth_token are read from the who_am_i object of the JSON reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                AppSettings.getInstance(app).getServerUrl() + "/account/rider/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{\"email\":\"a@b.example\",\"password\":\"pw\"}".getBytes("UTF-8"));
        com.fasterxml.jackson.databind.JsonNode who = new com.fasterxml.jackson.databind.ObjectMapper()
                .readTree(c.getInputStream()).path("who_am_i");
        new via.rider.repository.CredentialsRepository(app).saveCredentials(who.path("id").asLong(), who.path("auth_token").asText());
        // Saving city id 2 is what puts city_id=2 into the expected FAQ link.
        new via.rider.repository.CityRepository(app).saveCity(new via.rider.frontend.entity.location.CityInfo(2L, "London", null));
        // The repository instance is taken before the broadcast, so the poll below reads the same
        // instance the reload updates.
        via.rider.repository.RiderConfigurationRepository config = via.rider.repository.RiderConfigurationRepository.getInstance(app);

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Built from the server URL stored in setUp, so it matches the port this run's backend
        // chose.
        String faq = AppSettings.getInstance(app).getServerUrl() + "/account/rider/faq/get?city_id=2"; // this run's stand-in
        // Polls until the reload has stored the new link; a timeout falls through to the assertion
        // below.
        waitFor(() -> faq.equals(config.getFaqLink()));

        assertEquals(faq, config.getFaqLink());
    }
}
