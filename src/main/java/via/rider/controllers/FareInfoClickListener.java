package via.rider.controllers;

import android.view.View;

import via.rider.eventbus.event.FareInfoEvent;

/** The fare info button asks for the ride's fare details. */
class FareInfoClickListener implements View.OnClickListener {
    final InRideController controller;

    FareInfoClickListener(InRideController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.postEvent(new FareInfoEvent(controller.rideId));
    }
}
