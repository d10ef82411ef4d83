/*
 * Adds nothing to PickupAddressClickEvent; the pickup state passes straight to the parent
 * constructor.
 */
package via.rider.eventbus.event;

import via.rider.controllers.PickupDropoffPresenter;

public class PickupAddressBarClickEvent extends PickupAddressClickEvent {

    public PickupAddressBarClickEvent(PickupDropoffPresenter.PickupState pickupState) {
        super(pickupState);
    }
}
