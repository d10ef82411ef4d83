/*
 * Posts a new BusEvent on the application's shared event bus whenever the view this listener is
 * attached to is tapped.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.BusEvent;

class BusEventClickListener extends ViewClickListener {

    final RideController controller;

    BusEventClickListener(RideController controller) {
        this.controller = controller;
    }

    @Override
    public void onViewClick(View view) {
        ViaRiderApplication.getInstance().getEventBus().post(new BusEvent());
    }
}
