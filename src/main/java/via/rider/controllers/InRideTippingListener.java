/*
 * Relays the in-ride tipping view's callbacks to the in-ride controller. A picked option updates
 * the view's tipping sub-header and is passed on as a tipping event. Expanding or collapsing the
 * view is logged as an analytics event tagged with the ride id.
 */
package via.rider.controllers;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.frontend.entity.ride.TippingObject;
import via.rider.listeners.TippingCallback;
import via.rider.util.Analytics;

/** A tip picked in the in-ride tipping view is shown and sent on; expanding or collapsing it is logged. */
class InRideTippingListener implements TippingCallback {
    final InRideController controller;

    InRideTippingListener(InRideController controller) {
        this.controller = controller;
    }

    @Override
    public void onTippingOptionSelected(Integer index, Integer secondaryIndex, TippingObject option) {
        // A null option still posts the tipping event; only the sub-header update is skipped.
        if (option != null) {
            controller.getView().setTippingSubHeader(option.getSubtext());
        }
        controller.postTippingEvent(index, secondaryIndex);
    }

    @Override
    public void onTippingExpandChanged(boolean isExpanded) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ride_id", String.valueOf(controller.rideId));
        Analytics.logEventWithAttributes(isExpanded ? "tipping_view_expand" : "tipping_view_collapse", MParticle.EventType.Other, attributes);
    }
}
