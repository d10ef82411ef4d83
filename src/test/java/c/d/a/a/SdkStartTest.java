/*
 * Starts the app under Robolectric with the device-signal toggle already stored as on, and points
 * the setting named by a_2.COLLECTOR_URL_SETTING at a local EventCollector. One collector serves
 * the whole class, so both tests read the same received list. await polls that list for an event
 * by type and, when a name is given, by the name in its data.
 */
package c.d.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import c.d.a.a.d.g_2;
import collector.EventCollector;
import com.aldabex.mobile.fortersdk.integrationkit.SdkInfo;
import com.aldabex.mobile.fortersdk.utils.DeviceInfo;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import via.rider.ViaRiderApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkStartTest.ToggleOnApplication.class)
public class SdkStartTest {
    private static EventCollector collector;

    /** The app as it starts on a device whose feature toggle turns the device-signal SDK on. */
    public static class ToggleOnApplication extends ViaRiderApplication {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the toggle is stored before super.onCreate runs.
            getSharedPreferences("via.rider.repository.FEATURE_TOGGLE_PREFS", MODE_PRIVATE).edit()
                    .putBoolean("device_signal_sdk", true).commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new EventCollector(0);
        // This is set once before the class's tests; stopCollector closes the same collector after
        // the last test.
        System.setProperty(a_2.COLLECTOR_URL_SETTING, collector.url());
    }

    @AfterClass
    public static void stopCollector() {
        collector.close();
    }

    @Test
    public void appStartSendsInitialEventsAndAppActiveToTheCollector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Waits for the first app/active event, then checks its data against this context's
        // package name, its device id and the SDK version.
        JSONObject active = await(collector, "app/active", null);
        JSONObject data = active.getJSONObject("data");
        assertEquals(context.getPackageName(), data.getString("applicationId"));
        assertEquals(DeviceInfo.getDeviceId(context), data.getString("deviceId"));
        assertEquals(SdkInfo.getVersion(), data.getString("sdkVersion"));
        assertEquals("Android", data.getString("platform"));
        assertTrue(active.getLong("timestamp") > 0);
        await(collector, "app/sensors", null);
        await(collector, "app/track", "APP_ACTIVE");
        List<String> actives = new ArrayList<>(); // this class's other app start may have sent its own
        // Bodies are compared whole. The set is smaller than the list only when an identical body
        // arrived more than once.
        for (String body : collector.received()) {
            if ("app/active".equals(new JSONObject(body).getString("type"))) {
                actives.add(body);
            }
        }
        assertEquals(actives.size(), new HashSet<>(actives).size()); // each event sent once
    }

    @Test
    public void networkEventKeepsEveryAddressOfEachInterface() throws Exception {
        // interfaceAddresses is keyed by display name. An entry that is not a JSONArray counts as
        // one address, which is what an interface with a single address is compared against.
        JSONObject addresses = await(collector, "app/network", null).getJSONObject("data").getJSONObject("interfaceAddresses");
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            int count = Collections.list(intf.getInetAddresses()).size();
            if (count > 0) { // e.g. lo with 127.0.0.1 and ::1: one entry each
                Object entry = addresses.get(intf.getDisplayName());
                assertEquals(intf.getDisplayName(), count, entry instanceof JSONArray ? ((JSONArray) entry).length() : 1);
            }
        }
    }

    private static JSONObject await(EventCollector collector, String type, String name) throws Exception {
        // Polls up to 500 rounds with 20 ms sleeps, at least 10 s in all, rescanning every
        // received body each round. When name is given it must equal data.name, e.g. "APP_ACTIVE"
        // for app/track.
        for (int i = 0; i < 500; i++) {
            for (String body : collector.received()) {
                JSONObject json = new JSONObject(body);
                if (type.equals(json.getString("type")) && (name == null || name.equals(json.getJSONObject("data").getString("name")))) {
                    return json;
                }
            }
            Thread.sleep(20);
        }
        // The message lists everything that did arrive, to show which types were sent instead.
        throw new AssertionError(type + " not received; got " + collector.received());
    }
}
