/*
 * Records an app launch with a login flag formatted by FlagFormatter, under the name "App
 * launched".
 */
package via.rider.analytics.event.app;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.FlagFormatter;

public class AppLaunchedEvent extends BaseEvent {

    public AppLaunchedEvent(boolean isLoggedIn) {
        getAttributes().put("is_logged_in", FlagFormatter.format(isLoggedIn));
    }

    /**
     * Returns the same Other type as the base default, so removing this override changes nothing.
     */
    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "App launched";
    }
}
