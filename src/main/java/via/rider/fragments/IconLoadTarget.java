/*
 * Glide download target for a single menu icon that writes the result into the owning
 * MenuIconLoader's shared URL-to-status map and saves the whole map after each change. On failure
 * it logs an analytics retry event. If retrying is allowed, it starts one more download with
 * retrying turned off, so each chain makes at most two attempts.
 */
package via.rider.fragments;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.mparticle.MParticle;

import java.io.File;

import via.rider.util.Analytics;

class IconLoadTarget extends SimpleTarget<File> {
    final MenuIconLoader owner;
    final String iconUrl;
    final boolean retryOnFailure;

    IconLoadTarget(MenuIconLoader owner, String iconUrl, boolean retryOnFailure) {
        super();
        this.owner = owner;
        this.iconUrl = iconUrl;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        owner.iconsLoadingStatus.put(iconUrl, true);
        owner.repository.saveIconsLoadingStatusMap(owner.iconsLoadingStatus);
        MenuIconLoader.logger.debug("Glide onResourceReady for " + iconUrl);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        owner.iconsLoadingStatus.put(iconUrl, false);
        owner.repository.saveIconsLoadingStatusMap(owner.iconsLoadingStatus);
        MenuIconLoader.logger.debug("Glide failed to load icon for iconUrl", e);

        // The event value is 0 when another attempt will follow and 1 when this failure is final.
        boolean willRetry = retryOnFailure;
        Analytics.logRetryEvent("menu_icon_download_fail", MParticle.EventType.Other,
                willRetry ? 0 : 1, iconUrl);

        // The retry passes false, so a failure of the second download ends the chain.
        if (retryOnFailure)
            owner.downloadIcon(iconUrl, false);
    }
}
