package via.rider.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import via.rider.util.LogoLoader;

class ImageLoadCallback implements LogoLoader.ImageLoadListener {
    final SubscriptionDetailsFragment fragment;
    final ImageView imageView;

    ImageLoadCallback(SubscriptionDetailsFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onLoaded(Drawable source) {
        ImageView logo = imageView;
        // A successful load resumes the postponed enter transition, just before showing the
        // logo.
        fragment.startPostponedEnterTransition();
        logo.setVisibility(View.VISIBLE);
        // getCurrent takes the drawable currently in effect when the source is a state or
        // container drawable.
        logo.setImageDrawable(source.getCurrent());
    }

    @Override
    public void onError(Exception e) {
        // On failure the logo is hidden and the enter transition is still resumed.
        imageView.setVisibility(View.GONE);
        fragment.startPostponedEnterTransition();
    }
}
