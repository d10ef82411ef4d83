/*
 * Records a request for a verification code: whether the user triggered it, the channel used, and
 * where the request came from.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.FlagFormatter;
import via.rider.frontend.entity.verification.VerificationType;

public class SmsVerificationRequestEvent extends BaseEvent {

    public SmsVerificationRequestEvent(boolean userAction, VerificationType type, String origin) {
        getAttributes().put("triggered_by_user", FlagFormatter.format(userAction));
        // Only VerificationType.SMS maps to "sms"; any other value, including null, is reported as
        // "call".
        getAttributes().put("verification_type", VerificationType.SMS.equals(type) ? "sms" : "call");
        getAttributes().put("verification_origin", origin);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "request_sms_verification_code";
    }
}
