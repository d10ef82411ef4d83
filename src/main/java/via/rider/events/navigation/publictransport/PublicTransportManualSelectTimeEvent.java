/*
 * Reports a manual time choice at a public transport origin station as a Navigation event.
 * OriginStationParams builds the station name and schedule time attributes, which are copied in.
 */
package via.rider.events.navigation.publictransport;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class PublicTransportManualSelectTimeEvent extends BaseEvent {

    public PublicTransportManualSelectTimeEvent(String stationName, long selectedTime) {
        getAttributes().putAll(new OriginStationParams(this, stationName, selectedTime));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "public_transport_manual_select_time";
    }
}
