package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.fasterxml.jackson.databind.ObjectMapper;

import standin.BackendStandIn;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** A logged-in rider's start ends on the map screen, the pickup pin at the rider's location with its address (issues 11 and 14). */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("standin.location");
    }

    @Test
    public void loggedInRiderReachesMapWithPickupAtTheirLocation() throws Exception {
        MapActivity map = openMap();
        TextView pickup = map.findViewById(R.id.etPickupAddress);
        ScreenWait.await(() -> pickup.getText().toString().startsWith("Great Russell St"));

        assertEquals(Lifecycle.State.RESUMED, map.getLifecycle().getCurrentState());
        assertTrue(map.findViewById(R.id.llPickupAddressRow).isShown());
        assertEquals("Great Russell St, London WC1B 3DG, UK", pickup.getText().toString());
        assertEquals(new LatLng(51.5074, -0.1278), map.getMapHelper().getCenterPin().getPosition());
        assertTrue(map.getMapHelper().getCenterPin().isVisible());
    }

    private MapActivity openMap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = backend.start(0);
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, url).commit();
        System.setProperty("standin.location", "51.5074,-0.1278");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HttpURLConnection c = (HttpURLConnection) new URL(url.replaceAll("/$", "") + "/account/rider/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"email\":\"map@example.com\",\"password\":\"pw\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonNode who = new ObjectMapper().readTree(c.getInputStream()).path("who_am_i");
        new CredentialsRepository(app).saveCredentials(who.path("id").asLong(), who.path("auth_token").asText());

        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return map;
    }
}
