/*
 * Reports a public transport schedule update as a Transaction event. PublicTransportUpdateParams
 * builds the attributes, taking stationScheduleTime as its old time and originalScheduleTime as
 * its new time.
 */
package via.rider.events.navigation.publictransport;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class PublicTransportUpdateScheduleEvent extends BaseEvent {

    public PublicTransportUpdateScheduleEvent(String stationName, long stationScheduleTime, long originalScheduleTime, boolean isServerSuccess, String errorString) {
        getAttributes().putAll(new PublicTransportUpdateParams(this, stationName, stationScheduleTime, originalScheduleTime, isServerSuccess, errorString));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getEventName() {
        return "public_transport_update_scheduale";
    }
}
