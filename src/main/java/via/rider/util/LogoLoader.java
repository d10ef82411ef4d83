package via.rider.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import via.rider.ViaRiderApplication;

import viavan.rider.R;

/**
 * Loads remote logo images into an ImageView through Glide.
 */
public class LogoLoader {

    /**
     * Loads URL into provided ImageView
     *
     * @param url      the url of the image
     * @param view     the ImageView
     * @param listener the listener
     */
    public static void loadLogo(String url, ImageView view, LogoLoader.ImageLoadListener listener) {

        // The load uses the application context, so the request is not tied to any activity
        // lifecycle.
        DrawableTypeRequest<String> request = Glide
                .with(ViaRiderApplication.getInstance())
                .load(url);
        // Both the source image and the transformed result are kept in the disk cache.
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.animate(R.anim.viapass_logo_slide_anim);
        request.into(new LogoTarget(view, listener));
    }

    public interface ImageLoadListener {
        void onLoaded(Drawable resource);

        void onError(final Exception e);
    }
}
