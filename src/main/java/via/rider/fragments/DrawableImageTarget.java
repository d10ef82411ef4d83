package via.rider.fragments;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide target that puts a loaded drawable straight into its ImageView and, when enabled, tints it
 * by multiplying each pixel with tintColor. Because onResourceReady is overridden, the base-class
 * path that would call setResource is bypassed, so setResource throws if it is ever reached.
 */
public class DrawableImageTarget extends ImageViewTarget<GlideDrawable> {
    private final int tintColor;
    private final boolean tintEnabled;

    public DrawableImageTarget(ImageView view, int tintColor, boolean tintEnabled) {
        super(view);
        this.tintColor = tintColor;
        this.tintEnabled = tintEnabled;
    }

    @Override
    public void onResourceReady(GlideDrawable drawable, GlideAnimation glideAnimation) {
        ((ImageView) view).setImageDrawable(drawable);

        // MULTIPLY keeps transparent areas transparent and shifts the rest toward tintColor; with
        // tinting off, any color filter already on the view is left unchanged.
        if (tintEnabled) {
            ((ImageView) view).setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        throw new UnsupportedOperationException("onResourceReady is overridden, this shouldn't be called");
    }
}
