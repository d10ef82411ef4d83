/*
 * Implements the app-facing interface as one eagerly created instance that forwards to the kit's
 * helpers. The init method must run first: it keeps the application context, builds the config
 * with the collector URL, starts the crash reporter, registers the network listener and sends the
 * initial events. After that, each reported action is tracked through the analytics singleton and
 * flushed at once using the kept context. An account id is written into the crash reporter's
 * config. Location changes go to one listener held for the instance's life.
 */
package c.d.a.a;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.aldabex.mobile.fortersdk.integrationkit.ActivityLifecycleListener;
import com.aldabex.mobile.fortersdk.integrationkit.AldabexHelper;
import com.aldabex.mobile.fortersdk.integrationkit.LocationChangesListener;
import com.aldabex.mobile.fortersdk.integrationkit.NetworkChangesListener;
import com.aldabex.mobile.fortersdk.integrationkit.SdkConfigFactory;

import org.json.JSONObject;

import c.d.a.a.c.c_2;
import c.d.a.a.d.b_2;
import c.d.a.a.d.g_2;
import core.tracking.mobile.sdk.engine.CrashReporter;
import core.tracking.mobile.sdk.model.SdkConfig;
import sdk.internal.core.tracking.Analytics;
import sdk.internal.core.tracking.events.EventSource;

/**
 * The device-signal SDK's entry: {@link #b()} gives its one instance, which joins the kit's
 * classes. The collector URL is the system property "sdk.collector.url" (default: the local
 * collector stand-in on port 8089).
 */
public final class a_2 implements c_2 {
    public static final String COLLECTOR_URL_SETTING = "sdk.collector.url";
    /**
     * Created when the class loads, so b() always returns the same object.
     */
    private static final a_2 instance = new a_2();

    private final LocationChangesListener locationListener = new LocationChangesListener();
    private final NetworkChangesListener networkListener = new NetworkChangesListener();
    private Context context;

    public static c_2 b() {
        return instance;
    }

    @Override
    public void a(Context context, String siteId, String deviceId) {
        // Stores the application context, not the caller's, so the long-lived instance does not
        // hold an activity.
        this.context = context.getApplicationContext();
        SdkConfig config = SdkConfigFactory.createConfig(siteId, deviceId, null);
        // A value set for the system property before init overrides the default collector.
        config.setCollectorUrl(System.getProperty(COLLECTOR_URL_SETTING, "http://127.0.0.1:8089/events"));
        CrashReporter.getInstance().start(this.context, config);
        networkListener.register(this.context);
        AldabexHelper.sendAllInitialEvents(this.context);
    }

    /**
     * Builds a new callbacks object on each call, so registering twice gives two separate
     * listeners.
     */
    @Override
    public Application.ActivityLifecycleCallbacks a() {
        return new ActivityLifecycleListener();
    }

    @Override
    public void a(g_2 action) {
        a(action, (String) null);
    }

    @Override
    public void a(g_2 action, String data) {
        Analytics.getInstance().trackEvent(EventSource.APP, action.name(), data, null, "ACTION");
        AldabexHelper.flushEvents(context);
    }

    @Override
    public void a(g_2 action, JSONObject data) {
        // The JSON overload fills the fourth argument and leaves the string data null, the reverse
        // of the String overload.
        Analytics.getInstance().trackEvent(EventSource.APP, action.name(), null, data, "ACTION");
        AldabexHelper.flushEvents(context);
    }

    /** Keeps the id for the requests' account header. */
    @Override
    public void a(b_2 kind, String value) {
        // The config exists only once init has started the crash reporter. Before that the id is
        // dropped, and the kind argument is not read.
        SdkConfig config = CrashReporter.getInstance().getConfig();
        if (config != null) {
            config.setAccountId(value);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        locationListener.onLocationChanged(location);
    }
}
