/*
 * Receives the result of one image load from LogoLoader for one ImageView of
 * SubscriptionDetailsFragment: a loaded drawable goes into the view, and a failed load hides the
 * view.
 */
package via.rider.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import via.rider.util.LogoLoader;

/** The pass's photo: shown once loaded; a photo that can't load leaves no empty space. */
class SubscriptionPhotoLoadCallback implements LogoLoader.ImageLoadListener {
    final SubscriptionDetailsFragment fragment;
    final ImageView target;

    SubscriptionPhotoLoadCallback(SubscriptionDetailsFragment fragment, ImageView target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void onLoaded(Drawable resource) {
        // A load can finish after the fragment has been removed, and in that case the drawable is
        // dropped instead of being set.
        if (fragment.isAdded()) {
            target.setImageDrawable(resource);
        }
    }

    @Override
    public void onError(Exception e) {
        // GONE, unlike INVISIBLE, also frees the space the view took in the layout.
        target.setVisibility(View.GONE);
    }
}
