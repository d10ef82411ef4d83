/*
 * Credentials callback used in two ways. Built from a TippingInfoEvent, it requests the tip
 * options with no selection. Built from a TipSelectedEvent, it sends that choice in the same kind
 * of request. The response goes to the activity's in-ride controller.
 */
package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.TipSelectedEvent;
import via.rider.eventbus.event.TippingErrorEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.TippingInfoRequest;
import via.rider.listeners.ResultCallback;

/** Loads the tip options of the ride into the in-ride view, sending the tip chosen there if any; a failure is posted as a TippingErrorEvent. */
class TippingInfoAction implements ResultCallback<Credentials> {
    final MapActivity activity;
    final TippingInfoEvent event;
    /**
     * Exactly one of event and tip is set, depending on which constructor was used; onResult
     * branches only on tip.
     */
    final TipSelectedEvent tip;

    TippingInfoAction(MapActivity activity, TippingInfoEvent event) {
        this.activity = activity;
        this.event = event;
        this.tip = null;
    }

    TippingInfoAction(MapActivity activity, TipSelectedEvent tip) {
        this.activity = activity;
        this.event = null;
        this.tip = tip;
    }

    @Override
    public void onResult(Credentials credentials) {
        // A custom tip wins over the index: a TipSelectedEvent with index 2 and no custom tip
        // sends "2" and null, one with a custom tip sends null for the index plus that tip, and no
        // tip at all sends null for both.
        Integer index = tip == null || tip.getCustomTip() != null ? null : tip.getSelectedTipIndex();
        new TippingInfoRequest(credentials, activity.getCityId(), activity.getClientDetails(),
                index == null ? null : String.valueOf(index), tip == null ? null : tip.getCustomTip(),
                response -> activity.inRideController.onTippingResponse(response),
                error -> ViaRiderApplication.getInstance().getEventBus().post(new TippingErrorEvent(error))).send();
    }
}
