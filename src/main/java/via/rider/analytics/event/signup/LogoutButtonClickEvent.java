/*
 * Event with no attributes named logout_button_click, using the base Other type.
 */
package via.rider.analytics.event.signup;

import via.rider.analytics.BaseEvent;

public class LogoutButtonClickEvent extends BaseEvent {

    @Override
    public String getEventName() {
        return "logout_button_click";
    }
}
