package via.rider.controllers;

import android.view.View;

import via.rider.eventbus.event.InRideSupportButtonClickEvent;

/** The in-ride support button asks for the ride's support actions. */
class InRideSupportClickListener implements View.OnClickListener {
    final InRideController controller;

    InRideSupportClickListener(InRideController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.postEvent(new InRideSupportButtonClickEvent());
    }
}
