/*
 * Handles the street-view button: logs the tap to analytics, with the ride id when one exists,
 * then posts an OpenStreetViewEvent built from the controller's current street-view fields.
 */
package via.rider.controllers;

import android.view.View;

import com.mparticle.MParticle;

import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.util.Analytics;

class StreetViewClickListener implements View.OnClickListener {

    final RideController controller;

    StreetViewClickListener(RideController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        RideController.LOG.debug("Click on GSV button: " + controller.streetViewPosition);
        if (controller.rideId != null) {
            Analytics.logEventWithAttribute("gsv_zoom_click", "ride_id", String.valueOf(controller.rideId), MParticle.EventType.Other);
        } else {
            Analytics.logEventOfType("gsv_zoom_click", MParticle.EventType.Other);
        }
        // The fields are read at tap time, so the event carries whatever the controller last
        // stored; rideId may be null here.
        controller.postEvent(new OpenStreetViewEvent(controller.streetViewPosition, controller.streetViewHeading, controller.streetViewPitch,
                controller.streetViewZoom, controller.streetViewAddress, controller.streetViewTitle,
                controller.streetViewSubtitle, controller.streetViewImageUrl, controller.rideId));
    }
}
