package via.rider.fragments;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import via.rider.activities.HomeActivity;
import via.rider.data.common.DateRange;
import via.rider.frontend.entity.splash.SplashImage;
import via.rider.frontend.entity.splash.SplashMetadata;
import via.rider.util.Logger;

/**
 * Loader for Splash images
 */
public class SplashImageLoader {
    protected static final Logger LOG = Logger.create(SplashImageLoader.class);

    /**
     * Dispatches the splash layout action that matches the tenant of this build.
     */
    static void dispatchAction(SplashActionHandler handler) {
        // The package-name literal's hash is checked against a fixed value: a match gives the
        // override action, otherwise the remote one.
        int tenantCase;
        if ("viavan.rider".hashCode() != -247157855) {
            tenantCase = -1;
        } else {
            tenantCase = 1;
        }
        if (tenantCase != 0) {
            if (tenantCase != 1) {
                handler.onShowRemote();
            } else {
                handler.onShowOverride();
            }
        } else {
            handler.onShowDefault();
        }
    }

    /**
     * Holds possible actions that can be dispatched according to tenancy.
     */
    interface SplashActionHandler {
        void onShowDefault();
        void onShowRemote();
        void onShowOverride();
    }

    /**
     * A callback intended to be implemented in our SplashFragment as a way of alerting whether or
     * not image was retrieved.
     */
    interface SplashCallback {
        void onNoSplash();
        void onSplashLoaded();
    }

    /**
     * Loads a splash image based on results from SplashMetadata object. An override splash that is
     * within its date range takes the place of the default splash.
     *
     * @param homeActivity the {@link HomeActivity} used as a context
     * @param target the target {@link ImageView} to load the image to
     * @param callback the callback to notify of the outcome of get-splash-image requests
     */
    static void showRemoteSplash(final HomeActivity homeActivity,
                                 final ImageView target,
                                 final SplashCallback callback) {
        // A null activity returns with no callback at all, so the caller hears nothing.
        LOG.debug("showRemoteSplashImage()");

        if (homeActivity == null) {
            LOG.warning("Splash Not Loaded - HomeActivity is null");
            return;
        }

        boolean hasDefaultOrOverride = false;
        final SplashMetadata splashMetadata =
                homeActivity.getSplashDataSource().getSplashMetaData();

        // Without metadata the caller is told there is no splash.
        if (null == splashMetadata) {
            LOG.warning("Splash Meta Data is Null");
            callback.onNoSplash();
            return;
        }

        final SplashImage defaultSplash = splashMetadata.getDefaultSplash();
        final SplashImage overrideSplash = splashMetadata.getTemporaryOverrideSplash();

        // An override is used only with a date range, within that window, and with a non-empty
        // URL.
        if (overrideSplash != null) {
            final DateRange dateRange =
                    overrideSplash.getExpirationDateRange();
            if (dateRange != null) {
                final boolean splashExpired =
                        isOutsideRange(dateRange.getStart(), dateRange.getEnd());
                final String overrideImgUrl = overrideSplash.getImageUrl();
                if (!splashExpired && !overrideImgUrl.isEmpty()) {
                    hasDefaultOrOverride = true;
                    loadImage(homeActivity, target, callback, overrideImgUrl);
                }
            }
        }

        // Otherwise the default splash is used, and with no default the caller is told there is
        // none.
        if (!hasDefaultOrOverride) {
            if (defaultSplash != null) {
                loadImage(homeActivity, target, callback, defaultSplash.getImageUrl());
            } else {
                callback.onNoSplash();
            }
        }
    }

    /**
     * This attempts to load an image based on a given URL and if successful will trigger a callback
     * notifying that the splash image is available.
     *
     * @param homeActivity Controlling Activity
     * @param callback Callback to notify image was loaded
     * @param imageUrl Location of image to load
     */
    private static void loadImage(final HomeActivity homeActivity,
                                     final ImageView target,
                                     final SplashCallback callback,
                                     final String imageUrl) {
        LOG.debug("loadImage()");

        // An empty URL or a missing view reports no splash without making a request.
        if (!TextUtils.isEmpty(imageUrl) && target != null) {
            DrawableTypeRequest<String> request = Glide.with(homeActivity)
                    .load(imageUrl);
            request.listener(new SplashImageRequestListener(callback, homeActivity, imageUrl));
            request.into(target);
        } else {
            LOG.debug(String.format(
                    "loadImage() failed. imageUrl is = %1$s, target is = %2$s", imageUrl, target));
            callback.onNoSplash();
        }
    }

    /**
     * Checks if the current time is outside of the current expiration window for a given overriding
     * splash image.
     *
     * @param startDate window start time, in seconds
     * @param endDate window end time, in seconds
     * @return true if the current time is outside the window
     */
    private static boolean isOutsideRange(long startDate, long endDate) {
        final long now = System.currentTimeMillis();
        // The bounds are in seconds and now is in milliseconds. For a 100 to 200 range, only times
        // strictly between 100000 and 200000 ms are inside, so both endpoints count as outside.
        return !(now > (startDate * 1000L) && now < (endDate * 1000L));
    }
}
