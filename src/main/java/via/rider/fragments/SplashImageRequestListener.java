/*
 * Glide request listener for one splash image URL. It forwards the load outcome to a
 * SplashCallback and, on failure, starts a fresh preload of the same URL.
 */
package via.rider.fragments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import via.rider.activities.HomeActivity;

/**
 * Splash Image Request Listener class
 */
final class SplashImageRequestListener implements RequestListener<String, GlideDrawable> {
    final SplashImageLoader.SplashCallback callback;
    final HomeActivity activity;
    /**
     * Kept for the preload that onException issues after a failure.
     */
    final String imageUrl;

    SplashImageRequestListener(SplashImageLoader.SplashCallback callback, HomeActivity activity, String imageUrl) {
        this.callback = callback;
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    /**
     * Reports the splash as missing, requests the same URL again through Glide, and returns true.
     */
    @Override
    public boolean onException(final Exception e,
                   final String model,
                   final Target<GlideDrawable> target,
                   final boolean isFirstResource) {

        // The callback hears of the failure first, then the URL is requested again with preload,
        // which loads into Glide's cache without any target view.
        callback.onNoSplash();

        Glide.with(activity)
                .load(imageUrl).preload();

        // Returning true tells Glide the failure is handled, so Glide does not pass the error on
        // to the target view.
        return true;
    }

    @Override
    public boolean onResourceReady(final GlideDrawable resource,
                   final String model,
                   final Target<GlideDrawable> target,
                   final boolean isFromMemoryCache,
                   final boolean isFirstResource) {
        callback.onSplashLoaded();
        // Returning false lets Glide set the drawable into the target ImageView as usual.
        return false;
    }
}
