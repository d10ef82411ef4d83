/*
 * Records a failed rider info submission, storing the API error's frontend error text as
 * error_message in an Other event.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.frontend.error.APIError;

public class SignUpRiderInfoFailureEvent extends BaseEvent {

    /**
     * A null error throws here.
     */
    public SignUpRiderInfoFailureEvent(APIError error) {
        getAttributes().put("error_message", error.getFrontendError());
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "signup_rider_info_failure";
    }
}
