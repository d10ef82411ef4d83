/*
 * Records a finished logout and its reason: the no-argument constructor means manual, the enum
 * constructor maps Auto or Manual, and the string constructor marks an auth error.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class LogoutSuccessEvent extends BaseEvent {

    public LogoutSuccessEvent() {
        this(LogoutReason.Manual);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    /**
     * A null reason matches neither branch, so no logout_reason attribute is added.
     */
    public LogoutSuccessEvent(LogoutReason reason) {
        if (reason == LogoutReason.Auto) {
            getAttributes().put("logout_reason", "auto_logout");
        } else if (reason == LogoutReason.Manual) {
            getAttributes().put("logout_reason", "manual_logout");
        }
    }

    /**
     * Sets logout_reason to auth_error and stores the given call name as api_call.
     */
    public LogoutSuccessEvent(String apiCall) {
        getAttributes().put("logout_reason", "auth_error");
        getAttributes().put("api_call", apiCall);
    }

    @Override
    public String getEventName() {
        return "logout_success";
    }

    public enum LogoutReason {
        Auto,
        Manual
    }
}
