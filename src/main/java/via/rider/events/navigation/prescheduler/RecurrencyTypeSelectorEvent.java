/*
 * Reports a Navigation event for the prescheduler's recurrence type selector, storing the passed
 * recurring ride type as the prebook_type attribute without any transformation.
 */
package via.rider.events.navigation.prescheduler;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class RecurrencyTypeSelectorEvent extends BaseEvent {
    public RecurrencyTypeSelectorEvent(String recurringRideType) {
        getAttributes().put("prebook_type", recurringRideType);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "prescheduler_recurrency_type_selector";
    }
}
