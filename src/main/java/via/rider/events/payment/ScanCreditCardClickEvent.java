/*
 * Reports a click on the scan credit card control with no attributes and the event type inherited
 * from BaseEvent.
 */
package via.rider.events.payment;

import via.rider.analytics.BaseEvent;

public class ScanCreditCardClickEvent extends BaseEvent {
    @Override
    public String getEventName() {
        return "scan_credit_card_click";
    }
}
