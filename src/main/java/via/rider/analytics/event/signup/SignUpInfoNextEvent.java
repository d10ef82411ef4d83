/*
 * Event with no attributes named sign_up_info_next, reported with the Transaction type instead of
 * the base Other.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class SignUpInfoNextEvent extends BaseEvent {

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getEventName() {
        return "sign_up_info_next";
    }
}
