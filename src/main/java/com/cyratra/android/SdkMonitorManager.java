/*
 * Sends the SDK's reports as Messages to a service in the companion monitor app through one shared
 * instance. start binds the service, each report method turns its arguments into a Bundle, and
 * stop unbinds it and drops anything queued. While bound but not yet connected, messages queue and
 * are sent in order when the connection arrives. When not bound, they are discarded. Several
 * methods are plain aliases: create, bind, unbind and reportUrl call getInstance, start, stop and
 * sendUrl.
 */
package com.cyratra.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The link to the companion monitor app: every report becomes a Message to the app's service.
 * Messages wait in a queue until the service is bound. Replies reach the Messenger given with the
 * sdk details or device data (message 232 carries the feature list).
 */
public class SdkMonitorManager implements ServiceConnection {
    static final String MONITOR_PACKAGE = "com.cyratra.taboolasdkmonitor";
    static final String MONITOR_ACTION = "com.cyratra.android.SDK_MONITOR";
    /**
     * Each constant is the what code of one report kind, which the receiving service uses to tell
     * messages apart.
     */
    static final int SDK_DETAILS = 201, DEVICE_DATA = 202, URL = 203, EVENT = 204, PLACEMENT = 205, DEBUG_PARAMS = 206,
            NOTIFY = 207, VISIBLE = 208, AVAILABLE = 209, FEATURE = 210, SESSION_START = 211, SESSION = 212,
            SESSION_EVENT = 213, LOG = 214;

    private static SdkMonitorManager sInstance;
    private final String appName;
    private final List<Message> pending = new ArrayList<>();
    private Messenger service;
    private boolean bound;

    private SdkMonitorManager(String appName) {
        this.appName = appName;
    }

    /**
     * Only the first call's appName is kept, and later calls return that instance whatever name
     * they pass.
     */
    public static synchronized SdkMonitorManager getInstance(String appName) {
        if (sInstance == null) {
            sInstance = new SdkMonitorManager(appName);
        }
        return sInstance;
    }

    public static SdkMonitorManager create(String appName) {
        return getInstance(appName);
    }

    public void start(Context context) {
        if (!bound) {
            // bindService returns false when no service answers the action in that package. bound
            // then stays false, and every later report is discarded.
            bound = context.bindService(new Intent(MONITOR_ACTION).setPackage(MONITOR_PACKAGE), this, Context.BIND_AUTO_CREATE);
        }
    }

    public void bind(Context context) {
        start(context);
    }

    public synchronized void stop(Context context) {
        // unbindService is called only after a successful bind. The state is reset either way, so
        // queued messages are lost.
        if (bound) {
            context.unbindService(this);
        }
        bound = false;
        service = null;
        pending.clear();
    }

    public void unbind(Context context) {
        stop(context);
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        // Copies and empties the queue first, because deliver can add to pending while the loop
        // runs.
        List<Message> queued = new ArrayList<>(pending);
        pending.clear();
        for (Message m : queued) {
            deliver(m);
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Keeps bound true, so reports queue again until the service reconnects.
        service = null;
    }

    public void sendSdkDetails(Messenger replyTo, String details) {
        send(SDK_DETAILS, replyTo, "details", details);
    }

    public void sendDeviceData(Messenger replyTo, String deviceData) {
        send(DEVICE_DATA, replyTo, "deviceData", deviceData);
    }

    public void sendUrl(long time, String url) {
        send(URL, null, "time", time, "url", url);
    }

    public void reportUrl(long time, String url) {
        sendUrl(time, url);
    }

    public void reportEvent(String category, String action, String label, HashMap params) {
        send(EVENT, null, "category", category, "action", action, "label", label, "params", params);
    }

    public void registerPlacement(String id, String name, Messenger placement) {
        send(PLACEMENT, placement, "id", id, "name", name);
    }

    public void sendDebugParams(String id, HashMap<String, String> params) {
        send(DEBUG_PARAMS, null, "id", id, "params", params);
    }

    public void notifyMonitor(String id) {
        send(NOTIFY, null, "id", id);
    }

    public void sendMonitorData(String id) {
        send(VISIBLE, null, "id", id);
    }

    public void stopMonitoring(String id) {
        send(AVAILABLE, null, "id", id);
    }

    public void reportFeature(String feature) {
        send(FEATURE, null, "feature", feature);
    }

    public void startSession(String id, String sdkName, String data, Messenger replyTo) {
        send(SESSION_START, replyTo, "id", id, "sdkName", sdkName, "data", data);
    }

    public void reportSession(String id, String sdkName, String data, Messenger replyTo) {
        send(SESSION, replyTo, "id", id, "sdkName", sdkName, "data", data);
    }

    public void reportSessionEvent(String id, String event, String data) {
        send(SESSION_EVENT, null, "id", id, "event", event, "data", data);
    }

    public void log(String line) {
        send(LOG, null, "line", line);
    }

    /** keyValues: name, value, name, value, ... */
    private synchronized void send(int what, Messenger replyTo, Object... keyValues) {
        // Every message carries appName besides the given pairs. For example, sendUrl(5, "u")
        // gives appName, time as a boxed Long 5 and url "u".
        Message m = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("appName", appName);
        for (int i = 0; i < keyValues.length; i += 2) {
            // An odd number of arguments throws ArrayIndexOutOfBoundsException, a non-String key
            // throws ClassCastException, and a value that is not Serializable throws
            // ClassCastException.
            data.putSerializable((String) keyValues[i], (Serializable) keyValues[i + 1]);
        }
        m.setData(data);
        m.replyTo = replyTo;
        if (service == null) {
            if (bound) {
                pending.add(m);
            }
        } else {
            deliver(m);
        }
    }

    private void deliver(Message m) {
        if (service == null) {
            if (bound) {
                pending.add(m);
            }
            return;
        }
        try {
            service.send(m);
        } catch (RemoteException e) {
            // The message that failed is not queued again, but later reports queue while bound
            // until onServiceConnected sets a new service.
            service = null;
        }
    }
}
