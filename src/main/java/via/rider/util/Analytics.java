/*
 * Builds analytics events from attribute maps and sends them to mParticle; location and
 * interaction events instead go through a_2.b(). All mParticle logging goes through dispatchEvent.
 * dispatchEvent copies the attributes, adds a client timestamp and a session id, and sends only
 * while the application has started activities, with "App launched" as the one exception.
 * RetryIconParams and WavPromoParams are prefilled attribute maps for particular events.
 */
package via.rider.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.d.a.a.a_2;
import c.d.a.a.d.g_2;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.mparticle.MParticle.EventType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import via.rider.ViaRiderApplication;

public class Analytics {

    /**
     * Static, so the missing-instance report happens once per process; after that, events are
     * skipped without any message.
     */
    private static boolean analyticsNullWarned;

    private static final Logger log = Logger.getLogger(Analytics.class);

    /**
     * Only non-empty fields become attributes, under errordomain, errordescription and errorcode;
     * the event type is always Other.
     */
    public static void logErrorEvent(String type, String errorDomain, String errorCode, String errorDescription) {
        Map<String, String> errorAttributes = new HashMap<>();
        if (!TextUtils.isEmpty(errorDomain)) errorAttributes.put("errordomain", errorDomain);
        if (!TextUtils.isEmpty(errorDescription)) errorAttributes.put("errordescription", errorDescription);
        if (!TextUtils.isEmpty(errorCode)) errorAttributes.put("errorcode", errorCode);
        logEventWithAttributes(type, EventType.Other, errorAttributes);
    }

    public static void logEventWithAttributes(String type, EventType eventType, Map<String, String> attributes) {
        dispatchEvent(type, eventType, attributes);
    }

    public static void logEventWithMessage(String type, EventType eventType, String message) {
        dispatchEvent(type, eventType, new MessageParams(message));
    }

    public static void logEventWithAttribute(String type, String attrName, String attrValue, EventType eventType) {
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put(attrName, attrValue);

        logEventWithAttributes(type, eventType, eventAttribute);
    }

    //Dispatches event of type Other.
    public static void logAttributeEvent(String type, String attrName, String attrValue) {
        logEventWithAttribute(type, attrName, attrValue, EventType.Other);
    }

    /**
     * Dispatches analytics event of type Other.
     */
    public static void logEvent(String eventName) {
        logEventOfType(eventName, EventType.Other);
    }

    /**
     * Dispatches analytics event of the provided type.
     */
    public static void logEventOfType(String eventName, EventType eventType) {
        // With no attributes, the event carries only client_ts and session_id.
        dispatchEvent(eventName, eventType, (Map<String, String>) null);
    }

    public static void dispatchEvent(String type, EventType eventType, @Nullable Map<String, String> attributes) {

        boolean applicationInForeground = ViaRiderApplication.getInstance().hasStartedActivities();

        // The map is copied, or created when null, before the extra keys go in, so the caller's
        // map, including a params object, is never changed here.
        if (attributes == null)
            attributes = new HashMap<>();
        else
            attributes = new HashMap<>(attributes);

        MParticle mParticle = MParticle.getInstance();
        if (mParticle != null) {

            /** Add client timestamp and session id to the event payload */
            attributes.put("client_ts", String.valueOf(System.currentTimeMillis()));
            String sessionId = SafeCall.call(() -> mParticle.getCurrentSession().getSessionUUID());
            attributes.put("session_id", sessionId);

            MPEvent mPEvent = new MPEvent.Builder(type, eventType).info(attributes).build();

            String message = type + ": " + attributes.toString();
            // The type must match "App launched" exactly to bypass the foreground check; any other
            // event sent while no activity has started is logged as a warning and dropped, not
            // queued.
            if (applicationInForeground || type.contentEquals("App launched")) {
                mParticle.logEvent(mPEvent);
                log.info(message);
            } else {
                log.warning(String.format("Event dropped because it was dispatched while app is in background:\n%s", message));
            }
        } else if (!analyticsNullWarned) {
            analyticsNullWarned = true;
            ViaRiderApplication.getInstance().getErrorReporter().report("MParticle instance is null");
            log.error("MParticle instance is null");
        }
    }

    public static void trackLocation(String provider, boolean hasAccuracy) {
        // Only fixes with accuracy are forwarded. The provider name is logged at debug level, and
        // the current location is fetched asynchronously and then passed to
        // a_2.b().onLocationChanged.
        if (hasAccuracy) {
            log.debug(provider);
            BackgroundExecutor.getInstance().getCurrentLocation(location -> a_2.b().onLocationChanged(location));
        }
    }

    public static void logAldabexEvent(@NonNull g_2 eventType, @NonNull Object eventBody) {
        // A JSONObject body is passed as an object; any other body, including a String, is sent in
        // its toString form.
        if (eventBody instanceof JSONObject) {
            a_2.b().a(eventType, (JSONObject) eventBody);
        } else {
            a_2.b().a(eventType, eventBody.toString());
        }
        log.debug("Aldabex event: type = " + eventType.name() + "; event = " + eventBody.toString());
    }

    public static void logPayloadEvent(String type, EventType eventType, String error_name, int error_code, String description, String flow_type) {
        ErrorPayloadParams params = new ErrorPayloadParams(error_name, error_code, description, flow_type);
        dispatchEvent(type, eventType, params);
    }

    public static void logMessageEvent(String type, EventType eventType, String message) {
        MessageEventParams params = new MessageEventParams(message);
        dispatchEvent(type, eventType, params);
    }

    /**
     * Sends retry_num as a decimal string and icon_url unchanged.
     */
    public static void logRetryEvent(String type, EventType eventType, int retryNum, String iconUrl) {
        RetryIconParams params = new RetryIconParams(retryNum, iconUrl);
        dispatchEvent(type, eventType, params);
    }

    /**
     * Sent as a UserPreference event with is_wav and is_promo set to "Yes" or "No".
     */
    public static void logWavToggle(boolean wav, boolean promo) {
        dispatchEvent("wav_toggle", EventType.UserPreference, new WavPromoParams(wav, promo));
    }

    /** A user action (a tap on a named control) goes to the device-signal SDK. */
    public static void logInteraction(@NonNull g_2 interactionType, @NonNull String target) {
        logAldabexEvent(interactionType, target);
    }

    public static void logEventWithType(String type, EventType eventType, Map<String, String> attributes) {
        logEventWithAttributes(type, eventType, attributes);
    }
}
