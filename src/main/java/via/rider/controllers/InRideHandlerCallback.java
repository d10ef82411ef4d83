package via.rider.controllers;

import android.os.Handler;
import android.os.Message;

/** The in-ride handler's callback: the controller sends it no messages of its own, so each is left to the handler. */
class InRideHandlerCallback implements Handler.Callback {
    final InRideController controller;

    InRideHandlerCallback(InRideController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
