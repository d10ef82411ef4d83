/*
 * A single process-wide tracking engine: start stores the application context, the config and a
 * fresh session, and until then hasValidState is false, so reportError only logs and
 * EventManager.record does nothing. Other classes queue events in the buffer. sendEvent turns one
 * event into JSON text, compresses it and hands it to post, while sending counts the posts under
 * way. The config, context, session and connected fields are volatile, so a value written by start
 * or setConnected is seen by any thread that reads it afterward.
 */
package core.tracking.mobile.sdk.engine;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.aldabex.mobile.fortersdk.integrationkit.AldabexHelper;
import com.aldabex.mobile.fortersdk.utils.EventsBuffer;
import com.aldabex.mobile.fortersdk.utils.HashUtils;
import com.aldabex.mobile.fortersdk.utils.LzwCompressor;
import com.aldabex.mobile.fortersdk.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import core.tracking.mobile.sdk.events.BaseEvent;
import core.tracking.mobile.sdk.model.SdkConfig;
import sdk.internal.core.tracking.events.Session;

/**
 * The SDK engine, one instance: it holds the config and the app context, owns the events buffer
 * and posts each event to the collector as LZW-compressed JSON. Errors it is told of become
 * "app/error" events.
 */
public class CrashReporter {
    /**
     * Created when the class loads; Logger, RemoteLogger and EventManager all reach the engine
     * through getInstance.
     */
    private static final CrashReporter instance = new CrashReporter();

    /**
     * Package-visible so that Logger can queue and flush events directly; reportError also queues
     * its error events here.
     */
    final EventsBuffer buffer = new EventsBuffer();
    /**
     * Incremented before each post and decremented in a finally block, so it stays accurate even
     * when a post throws.
     */
    private final AtomicInteger sending = new AtomicInteger();
    private volatile SdkConfig config;
    private volatile Context context;
    private volatile Session session;
    /**
     * Starts true, so events are posted until setConnected(false) is called.
     */
    private volatile boolean connected = true;

    public static CrashReporter getInstance() {
        return instance;
    }

    /** Starts the engine with the app's context and config; a new session begins. */
    public void start(Context context, SdkConfig config) {
        // The application context is stored instead of the passed one, so a passed activity is not
        // held beyond its life.
        this.context = context.getApplicationContext();
        this.config = config;
        // Every call to start replaces the session, even when the engine was already started.
        this.session = new Session();
    }

    public SdkConfig getConfig() {
        return config;
    }

    /**
     * Only start sets both fields; the fields inside the config are not checked here.
     */
    public boolean hasValidState() {
        return config != null && context != null;
    }

    public boolean isEnabled() {
        return hasValidState();
    }

    public Session getSession() {
        return session;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Events being posted right now. */
    public int getNetworkQueueSize() {
        return sending.get();
    }

    public void updateLocation(Location location) {
        // Before start, the location is dropped without a log.
        if (context != null) {
            AldabexHelper.sendLocationEvent(context, location);
        }
    }

    public void reportError(String message) {
        // The message is always logged locally, but only a started engine buffers it as an
        // app/error event.
        Log.w("SdkEngine", message);
        if (hasValidState()) {
            buffer.queueEvent(new ErrorEvent(message));
        }
    }

    public void report(String title, String details) {
        // For example, report("Timeout", "no reply") reports the message "Timeout: no reply".
        reportError(title + ": " + details);
    }

    /**
     * Posts one event. Offline, or when the collector does not answer 2xx, it throws, so the buffer
     * keeps the event.
     */
    public void sendEvent(BaseEvent event) {
        // The check comes before the counter is incremented, so an offline call leaves sending
        // unchanged.
        if (!connected) {
            throw new IllegalStateException("offline");
        }
        sending.incrementAndGet();
        try {
            // The event's type, timestamp and data become JSON text, and the compressed form of
            // that text is the request body.
            post(LzwCompressor.compress(HashUtils.toJsonString(event.toJson())));
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception because sendEvent declares no
            // checked exceptions.
            throw new UncheckedIOException(e);
        } finally {
            sending.decrementAndGet();
        }
    }

    private void post(String body) throws IOException {
        // The config is read once into a local, so a concurrent start cannot switch the settings
        // in the middle of one request.
        SdkConfig conf = config;
        HttpURLConnection c = (HttpURLConnection) new URL(conf.getCollectorUrl()).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Connecting and reading can each wait up to 10 s before failing with an IOException.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // Only non-null settings become headers; for example, an unset account id leaves out
            // X-Account-Id.
            header(c, "User-Agent", conf.getUserAgent());
            header(c, "X-Site-Id", conf.getSiteId());
            header(c, "X-Mobile-Uid", conf.getMobileUid());
            header(c, "X-Account-Id", conf.getAccountId());
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            // Integer division keeps the hundreds digit: 204/100 is 2 and passes, while 301/100 is
            // 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("collector answered " + status);
            }
            try (InputStream in = c.getInputStream()) {
                // The response body is read in full and then discarded.
                StreamUtils.readStreamToString(in);
            }
        } finally {
            // The connection is released on every path, including a non-2xx answer and a failed
            // write.
            c.disconnect();
        }
    }

    private static void header(HttpURLConnection c, String name, String value) {
        if (value != null) {
            c.setRequestProperty(name, value);
        }
    }

    /**
     * Carries the error text under the data key message.
     */
    private static final class ErrorEvent extends BaseEvent {
        ErrorEvent(String message) {
            super("app/error");
            put("message", message);
        }
    }
}
