/*
 * Carries the PickupDropoffPresenter.PickupState given at construction; PickupAddressBarClickEvent
 * reuses this field and its getter through inheritance without changing either.
 */
package via.rider.eventbus.event;

import via.rider.controllers.PickupDropoffPresenter;

public class PickupAddressClickEvent {

    private final PickupDropoffPresenter.PickupState pickupState;

    public PickupAddressClickEvent(PickupDropoffPresenter.PickupState pickupState) {
        this.pickupState = pickupState;
    }

    public PickupDropoffPresenter.PickupState getPickupState() {
        return pickupState;
    }
}
