/*
 * Glide listener for the van image: a failed load is logged as an image_rendering_failure
 * analytics event with the ride id, and a successful load is left alone.
 */
package via.rider.controllers;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.mparticle.MParticle;

import via.rider.util.Analytics;

class VanImageRequestListener implements RequestListener<String, GlideDrawable> {

    final RideController controller;

    VanImageRequestListener(RideController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                     boolean isFirstResource) {
        Analytics.logEventWithAttributes(
                "image_rendering_failure", MParticle.EventType.Other,
                new VanImageFailureParams(this));
        // Returning false lets Glide go on with its usual failure handling, such as showing its
        // error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // False leaves Glide to put the loaded image on the target itself.
        return false;
    }
}
