/*
 * Records a welcome screen impression, storing the navigation source's value as source with the
 * base Other type.
 */
package via.rider.analytics.event.signup;

import androidx.annotation.NonNull;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.screen.NavigationSource;

public class WelcomeScreenImpressionEvent extends BaseEvent {

    public WelcomeScreenImpressionEvent(@NonNull NavigationSource source) {
        getAttributes().put("source", source.getValue());
    }

    @Override
    public String getEventName() {
        return "welcome_screen_impression";
    }
}
