/*
 * Receives the result of loading a subscription header image into its view: success shows the view
 * with the loaded drawable, while failure logs a warning through the fragment's logger and hides
 * the view so no empty slot remains.
 */
package via.rider.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import via.rider.util.LogoLoader;

class BrandImageLoadCallback implements LogoLoader.ImageLoadListener {
    final ActiveSubscriptionFragment owner;
    final ImageView imageView;

    BrandImageLoadCallback(ActiveSubscriptionFragment owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onLoaded(Drawable resource) {
        imageView.setVisibility(View.VISIBLE);
        // getCurrent yields the drawable actually in use when the loaded resource is a container,
        // and the drawable itself otherwise.
        imageView.setImageDrawable(resource.getCurrent());
    }

    @Override
    public void onError(Exception e) {
        ActiveSubscriptionFragment.logger.warn("Couldn't load via-pass image", e);
        imageView.setVisibility(View.GONE);
    }
}
