package via.rider.controllers;

import c.b.a.d.c.a.b_2;
import c.b.a.h.b.k_2;
import c.b.a.h.f_2;

import com.mparticle.MParticle;

import via.rider.util.Analytics;

/**
 * Only records failures. Both callbacks return false.
 */
class VanImageRequestListener implements f_2<String, b_2> {

    final RideController controller;

    VanImageRequestListener(RideController controller) {
        this.controller = controller;
    }

    /**
     * The Exception variant. It logs image_rendering_failure with van attributes.
     */
    @Override
    public boolean a(Exception e, String model, k_2<b_2> target,
                     boolean isFirstResource) {
        Analytics.logEventWithAttributes(
                "image_rendering_failure", MParticle.EventType.Other,
                new VanImageFailureParams(this));
        return false;
    }

    /**
     * The success variant. Nothing is logged.
     */
    @Override
    public boolean a(b_2 resource, String model, k_2<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
