/*
 * Handles a click on the pickup address bar: it turns off location tracking, logs the click with
 * its ride phase and posts a PickupAddressBarClickEvent for the current pickup state.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.LocationTrackingEvent;
import via.rider.eventbus.event.PickupAddressBarClickEvent;
import via.rider.util.Analytics;

/**
 *
 * This ({@link ViewClickListener} is responsible to handle clicks on the pickup address bar.
 */
class PickupAddressBarClickListener extends ViewClickListener {

    final PickupDropoffPresenter presenter;

    /**
     * Creates a new instance of {@link PickupAddressBarClickListener}
     * @param presenter is a reference to {@link PickupDropoffPresenter}
     */
    PickupAddressBarClickListener(PickupDropoffPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewClick(View view) {
        // Posted on every click, even while the view is in progress.
        ViaRiderApplication.getInstance().getEventBus().post(new LocationTrackingEvent(false));
        if(!presenter.getView().isInProgress()) {
            switch (presenter.pickupState) {
                case PICKUP_NOT_SET:
                    Analytics.logAttributeEvent("pu_address_bar_click", "ride_phase", "set_pu");
                    presenter.postEvent(new PickupAddressBarClickEvent(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET));
                    break;
                case PICKUP_SET:
                    // When view clicks are disabled, a click with pickup already set is dropped
                    // before anything is logged.
                    if(presenter.isViewClicksDisabled()) {
                        return;
                    }
                    Analytics.logAttributeEvent("pu_address_bar_click", "ride_phase", "set_do");
                    presenter.postEvent(new PickupAddressBarClickEvent(PickupDropoffPresenter.PickupState.PICKUP_SET));
                    break;
            }
        }
    }
}
