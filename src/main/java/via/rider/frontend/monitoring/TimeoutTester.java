/*
 * A TimeoutTester is built once per failed call, and runTimeoutTests is fired on it. For
 * timeout-type failures it probes the root of the same host and port under its own limits. It then
 * sends one "timeout_test" analytics event carrying the investigation attributes, the call path,
 * the retry count, the probe's status code or error, and the elapsed time.
 */
package via.rider.frontend.monitoring;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import via.rider.model.FailureInvestigation;
import via.rider.util.Analytics;

/**
 * After a request timed out, checks on a background thread whether the server's host answers at
 * all and reports the outcome with the request's investigation details.
 */
public class TimeoutTester {

    /**
     * Applied separately to connect and read, so a silent host holds the probe thread for roughly
     * up to 10 seconds; the caller is not held.
     */
    private static final int PROBE_TIMEOUT_MS = 5000;

    private final HttpUrl mUrl;
    @Nullable private final FailureInvestigation mInvestigation;
    private final Throwable mThrowable;
    private final int mRetryCount;

    public TimeoutTester(HttpUrl url, @Nullable FailureInvestigation investigation, Throwable throwable, int retryCount) {
        mUrl = url;
        mInvestigation = investigation;
        mThrowable = throwable;
        mRetryCount = retryCount;
    }

    public void runTimeoutTests() {
        // Only InterruptedIOException and its subclasses, such as SocketTimeoutException, count as
        // timeouts; any other throwable returns without a thread or an event.
        if (!(mThrowable instanceof InterruptedIOException)) {
            return;
        }
        // Each call starts a new thread, so calling this twice sends two probes and two events.
        new Thread(() -> {
            Map<String, String> attributes = new HashMap<>();
            if (mInvestigation != null) {
                attributes.putAll(mInvestigation.getAttributes());
            }
            // Put after the investigation attributes, so these keys replace any same-named entries
            // from them; only the encoded path is sent, without the query.
            attributes.put("api_call", mUrl.encodedPath());
            attributes.put("retry_count", String.valueOf(mRetryCount));
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl.scheme() + "://" + mUrl.host() + ":" + mUrl.port() + "/").openConnection();
                connection.setConnectTimeout(PROBE_TIMEOUT_MS);
                connection.setReadTimeout(PROBE_TIMEOUT_MS);
                try {
                    // getResponseCode() performs the connect and the request, so timeouts and I/O
                    // failures surface here and fall to the catch below.
                    attributes.put("host_status_code", String.valueOf(connection.getResponseCode()));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Keeps only the exception's simple class name, such as SocketTimeoutException;
                // the event is still sent.
                attributes.put("host_error", e.getClass().getSimpleName());
            }
            // Measured across both outcomes, including connection setup as well as the wait.
            attributes.put("host_time_ms", String.valueOf(System.currentTimeMillis() - start));
            Analytics.logEventWithAttributes("timeout_test", MParticle.EventType.Other, attributes);
        }, "TimeoutTester").start();
    }
}
