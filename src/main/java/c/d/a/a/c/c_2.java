package c.d.a.a.c;

import android.app.Application;
import android.content.Context;
import android.location.LocationListener;

import org.json.JSONObject;

import c.d.a.a.d.b_2;
import c.d.a.a.d.g_2;

/** The device-signal SDK as the app sees it. */
public interface c_2 extends LocationListener {
    /** Starts the SDK for the site and device, and sends the initial events. */
    void a(Context context, String siteId, String deviceId);

    /** The activity lifecycle callbacks the app registers. */
    Application.ActivityLifecycleCallbacks a();

    /** Reports an action and sends it. */
    void a(g_2 action);

    void a(g_2 action, String data);

    void a(g_2 action, JSONObject data);

    /** Sets an account identifier of the user. */
    void a(b_2 kind, String value);
}
