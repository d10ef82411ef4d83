package via.rider.controllers;

import android.view.View;

import via.rider.eventbus.event.InRideSupportClickEvent;

/** The trip support button asks for the ride's support actions, as coming from the trip support button. */
class TripSupportClickListener implements View.OnClickListener {
    final InRideController controller;

    TripSupportClickListener(InRideController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.postEvent(new InRideSupportClickEvent());
    }
}
