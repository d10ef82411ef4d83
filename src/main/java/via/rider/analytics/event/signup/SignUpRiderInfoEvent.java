/*
 * Records the sign-up rider info step, flagging through FlagFormatter whether a deeplink led
 * there, as an Other event named sign_up_rider_info.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.FlagFormatter;

public class SignUpRiderInfoEvent extends BaseEvent {

    public SignUpRiderInfoEvent(boolean isDeeplink) {
        getAttributes().put("is_deeplink", FlagFormatter.format(isDeeplink));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "sign_up_rider_info";
    }
}
