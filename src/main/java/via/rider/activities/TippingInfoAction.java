package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.TippingErrorEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.TippingInfoRequest;
import via.rider.listeners.ResultCallback;

/** Loads the tip options of the last ride into the in-ride view; a failure is posted as a TippingErrorEvent. */
class TippingInfoAction implements ResultCallback<Credentials> {
    final MapActivity activity;
    final TippingInfoEvent event;

    TippingInfoAction(MapActivity activity, TippingInfoEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onResult(Credentials credentials) {
        new TippingInfoRequest(credentials, activity.getCityId(), activity.getClientDetails(),
                response -> activity.inRideController.onTippingResponse(response),
                error -> ViaRiderApplication.getInstance().getEventBus().post(new TippingErrorEvent(error))).send();
    }
}
