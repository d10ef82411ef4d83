package via.rider.controllers;

import via.rider.components.map.PickupDropoffAddressView;
import via.rider.fragments.MapFragment;

/** The map screen's pickup/dropoff address bar presenter, made over the map fragment. */
public class PickupDropoffController extends PickupDropoffPresenter {
    public PickupDropoffController(PickupDropoffAddressView view, MapFragment mapFragment) {
        super(view, null);
    }
}
