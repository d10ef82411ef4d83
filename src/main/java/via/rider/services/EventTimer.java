package via.rider.services;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Times named flows (e.g. "BookRide"): track() starts the clock, the getters read it. */
public final class EventTimer {
    private static final EventTimer INSTANCE = new EventTimer();
    private final Map<String, Long> starts = new HashMap<>();

    private EventTimer() {
    }

    public static EventTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void track(String event) {
        starts.put(event, System.currentTimeMillis());
    }

    /** Milliseconds since the event was tracked; -1 when it never was. */
    public synchronized long getElapsedTime(String event) {
        Long start = starts.get(event);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }

    /** The elapsed time in seconds with one decimal, e.g. "2.4"; empty when never tracked. */
    public String getElapsedTimeText(String event) {
        long elapsed = getElapsedTime(event);
        return elapsed < 0 ? "" : String.format(Locale.US, "%.1f", elapsed / 1000.0);
    }
}
