package c.d.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import c.d.a.a.d.g_2;
import collector.EventCollector;
import com.aldabex.mobile.fortersdk.integrationkit.SdkInfo;
import com.aldabex.mobile.fortersdk.utils.DeviceInfo;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {
    @Test
    public void startSendsInitialEventsAndAppActiveToTheCollector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (EventCollector collector = new EventCollector(0)) {
            System.setProperty(a_2.COLLECTOR_URL_SETTING, collector.url());
            a_2.b().a(context, "site-1", "android-id");
            a_2.b().a(g_2.APP_ACTIVE);

            JSONObject active = await(collector, "app/active", null);
            JSONObject data = active.getJSONObject("data");
            assertEquals(context.getPackageName(), data.getString("applicationId"));
            assertEquals(DeviceInfo.getDeviceId(context), data.getString("deviceId"));
            assertEquals(SdkInfo.getVersion(), data.getString("sdkVersion"));
            assertEquals("Android", data.getString("platform"));
            assertTrue(active.getLong("timestamp") > 0);
            await(collector, "app/sensors", null);
            await(collector, "app/track", "APP_ACTIVE");
        }
    }

    private static JSONObject await(EventCollector collector, String type, String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String body : collector.received()) {
                JSONObject json = new JSONObject(body);
                if (type.equals(json.getString("type")) && (name == null || name.equals(json.getJSONObject("data").getString("name")))) {
                    return json;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(type + " not received; got " + collector.received());
    }
}
