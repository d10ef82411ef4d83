/*
 * Reports a browse of the map screen as an Other event, recording the live support icon state and
 * which maps API provider is in use.
 */
package via.rider.events.navigation;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.FlagFormatter;

public class MapActivityBrowseEvent extends BaseEvent {

    public MapActivityBrowseEvent(String liveSupportStatus, boolean isUseGoogleMapsApis) {
        getAttributes().put("live_support_icon_state", liveSupportStatus);
        // The provider value is whatever FlagFormatter returns for the flag, turned into a string
        // and lowercased.
        getAttributes().put("maps_api_provider", FlagFormatter.toMapsApiProvider(isUseGoogleMapsApis).toString().toLowerCase());
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "map_activity_browse";
    }

}
