/*
 * Glide callback for one menu item's icon request. On failure it shows the item's local drawable,
 * retries once if allowed, and marks the icon as not loaded. On success it marks the icon loaded.
 */
package via.rider.components.dynamicmenu;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class IconLoadListener implements RequestListener<String, GlideDrawable> {
    final MenuItemView owner;
    final boolean retryOnFailure;
    final String iconUrl;

    IconLoadListener(MenuItemView owner, boolean retryOnFailure, String iconUrl) {
        this.owner = owner;
        this.retryOnFailure = retryOnFailure;
        this.iconUrl = iconUrl;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        MenuItemView.LOG.log("Glide Failed to load icon for iconUrl", e);
        owner.updateIcon();
        if (retryOnFailure) {
            // try once more, without a further retry
            owner.loadIcon(false);
        }
        // This is set after the retry call, so the flag is left false and loadIconIfNeeded will
        // request the icon again later.
        owner.iconLoaded = false;
        // Returning false leaves the failure to the target's own handling.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        MenuItemView.LOG.log("Glide onResourceReady for " + iconUrl);
        owner.iconLoaded = true;
        // Returning false lets the target display the drawable itself.
        return false;
    }
}
