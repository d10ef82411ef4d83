/*
 * Records a tap on the already-have-an-account link, always with source sign_up_info, as a
 * Navigation event named already_have_account_click.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class AlreadyHaveAccountClickEvent extends BaseEvent {

    public AlreadyHaveAccountClickEvent() {
        getAttributes().put("source", "sign_up_info");
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "already_have_account_click";
    }
}
