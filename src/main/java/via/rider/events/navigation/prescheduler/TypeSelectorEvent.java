/*
 * Reports a Navigation event for the prescheduler's type selector, with the recurring ride type
 * recorded unchanged under the prebook_type key.
 */
package via.rider.events.navigation.prescheduler;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class TypeSelectorEvent extends BaseEvent {

    public TypeSelectorEvent(String recurringRideType) {
        getAttributes().put("prebook_type", recurringRideType);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "prescheduler_type_selector";
    }

}
