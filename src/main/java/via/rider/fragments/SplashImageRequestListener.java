package via.rider.fragments;

import c.b.a.d.c.a.b_2;
import c.b.a.h.b.k_2;
import c.b.a.h.f_2;
import c.b.a.j_2;

import via.rider.activities.HomeActivity;

/**
 * Splash Image Request Listener class
 */
final class SplashImageRequestListener implements f_2<String, b_2> {
    final SplashImageLoader.SplashCallback callback;
    final HomeActivity activity;
    final String imageUrl;

    SplashImageRequestListener(SplashImageLoader.SplashCallback callback, HomeActivity activity, String imageUrl) {
        this.callback = callback;
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    /**
     * Reports the splash as missing, requests the same URL again through j_2, and returns true.
     */
    @Override
    public boolean a(final Exception e,
                   final String model,
                   final k_2<b_2> target,
                   final boolean isFirstResource) {

        callback.onNoSplash();

        j_2.a(activity)
                .a(imageUrl).e();

        return true;
    }

    /**
     * Reports a loaded splash and returns false.
     */
    @Override
    public boolean a(final b_2 resource,
                   final String model,
                   final k_2<b_2> target,
                   final boolean isFromMemoryCache,
                   final boolean isFirstResource) {
        callback.onSplashLoaded();
        return false;
    }
}
