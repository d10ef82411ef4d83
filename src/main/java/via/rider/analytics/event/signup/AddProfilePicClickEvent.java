/*
 * Records a tap on adding a profile picture, always with source sign_up_info, as a Navigation
 * event named add_profile_pic_click.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class AddProfilePicClickEvent extends BaseEvent {

    public AddProfilePicClickEvent() {
        getAttributes().put("source", "sign_up_info");
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "add_profile_pic_click";
    }
}
