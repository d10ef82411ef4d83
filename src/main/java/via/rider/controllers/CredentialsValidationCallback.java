package via.rider.controllers;

import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.listeners.ResultCallback;

/** With valid credentials the tipping info is requested; invalid ones (null) stop there. */
class CredentialsValidationCallback implements ResultCallback<Credentials> {
    final InRideController controller;

    CredentialsValidationCallback(InRideController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(Credentials credentials) {
        if (credentials != null) {
            controller.postEvent(new TippingInfoEvent());
        }
    }
}
