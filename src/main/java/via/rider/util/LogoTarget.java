/*
 * Glide calls onResourceReady or onLoadFailed on this target. Each lets the base class update the
 * image view first, then reports the outcome to the listener, which may be null.
 */
package via.rider.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/** Puts a loaded logo into its view and tells the listener how the load ended. */
public class LogoTarget extends GlideDrawableImageViewTarget {
    private final LogoLoader.ImageLoadListener listener;

    public LogoTarget(ImageView view, LogoLoader.ImageLoadListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        // The base class is called first, so the view already shows the logo when the listener
        // hears of it.
        super.onResourceReady(resource, animation);
        if (listener != null) {
            listener.onLoaded(resource);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The base class shows the error drawable, if any; without a listener, only the view
        // changes.
        super.onLoadFailed(e, errorDrawable);
        if (listener != null) {
            listener.onError(e);
        }
    }
}
