package via.rider.util;

import com.mparticle.MParticle;

import java.util.Map;

/** Logs an analytics event with its attributes. */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    public static void logEvent(String name, MParticle.EventType type, Map<String, String> attributes) {
        Analytics.logEventWithAttributes(name, type, attributes);
    }
}
