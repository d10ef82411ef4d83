/*
 * Reports a Navigation event for the prescheduler's timeslot selector; its only attribute is
 * prebook_type, copied as-is from the recurring ride type argument.
 */
package via.rider.events.navigation.prescheduler;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class TimeslotsSelectorEvent extends BaseEvent {

    public TimeslotsSelectorEvent(String recurringRideType) {
        getAttributes().put("prebook_type", recurringRideType);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "prescheduler_timeslots_selector";
    }

}
