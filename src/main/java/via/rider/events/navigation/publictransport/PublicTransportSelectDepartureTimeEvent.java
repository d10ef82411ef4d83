/*
 * Reports a departure time chosen from a public transport timetable as a Navigation event.
 * Attribute building is handed to PublicTransportDepartureTimeParams, whose entries are copied in
 * with putAll.
 */
package via.rider.events.navigation.publictransport;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class PublicTransportSelectDepartureTimeEvent extends BaseEvent {

    public PublicTransportSelectDepartureTimeEvent(String stationName, long selectedTime, long from, long to, String subtitle) {
        getAttributes().putAll(new PublicTransportDepartureTimeParams(this, stationName, selectedTime, from, to, subtitle));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "public_transport_select_deprture_time";
    }
}
