/*
 * Records a promo code submission during sign-up, storing the entered code as promocode_id in an
 * Other event.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class PromocodeSubmissionClickEvent extends BaseEvent {

    public PromocodeSubmissionClickEvent(String code) {
        getAttributes().put("promocode_id", code);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "signup_promocode_submission_click";
    }
}
