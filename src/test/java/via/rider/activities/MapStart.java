package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;

/** Ada, signed up in the backend stand-in and logged in, started from HomeActivity onto the map (as in MapActivityTest). */
final class MapStart {

    private MapStart() {
    }

    static Credentials ada;
    private static ActivityController<MapActivity> last;

    /** Finishes and destroys a map screen, as the app ends one: its heartbeat loop stops once the screen is finishing. */
    static void end(ActivityController<MapActivity> map) {
        map.get().finish();
        map.pause().stop().destroy();
    }

    /** Ends the screen last opened (off the app's event bus, which outlives a test) and the backend stand-in. */
    static void close(BackendStandIn backend) {
        if (last != null && last.get().getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            end(last);
        }
        last = null;
        backend.stop();
        System.clearProperty("standin.location");
    }

    static ActivityController<MapActivity> open(BackendStandIn backend) throws Exception {
        return open(backend, null);
    }

    /** The start entered through the deep link when one is given. */
    static ActivityController<MapActivity> open(BackendStandIn backend, String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        System.setProperty("standin.location", "51.5074,-0.1278");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ada = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+442071234567");
        new CredentialsRepository(app).saveCredentials(ada.getId(), ada.getAuthToken());
        Intent home = new Intent(app, HomeActivity.class);
        if (link != null) {
            home = shadowOf(Robolectric.buildActivity(DeeplinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    .create().get()).getNextStartedActivity();
        }
        return follow(home);
    }

    /** Starts home from the given intent and follows it onto the map it opens. */
    static ActivityController<MapActivity> follow(Intent home) throws Exception {
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MapActivity> map = last = Robolectric.buildActivity(MapActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return map;
    }
}
