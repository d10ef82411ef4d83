package via.rider.components.dynamicmenu;

import c.b.a.d.c.a.b_2;
import c.b.a.h.b.k_2;
import c.b.a.h.f_2;

/**
 * Reports the result of one Glide icon load back to its MenuItemView.
 */
class IconLoadListener implements f_2<String, b_2> {
    final MenuItemView owner;
    final boolean retryOnFailure;
    final String iconUrl;

    IconLoadListener(MenuItemView owner, boolean retryOnFailure, String iconUrl) {
        this.owner = owner;
        this.retryOnFailure = retryOnFailure;
        this.iconUrl = iconUrl;
    }

    @Override
    public boolean a(Exception e, String model, k_2<b_2> target, boolean isFirstResource) {
        MenuItemView.LOG.log("Glide Failed to load icon for iconUrl", e);
        owner.updateIcon();
        if (retryOnFailure) {
            // try once more, without a further retry
            owner.loadIcon(false);
        }
        owner.iconLoaded = false;
        return false;
    }

    @Override
    public boolean a(b_2 resource, String model, k_2<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        MenuItemView.LOG.log("Glide onResourceReady for " + iconUrl);
        owner.iconLoaded = true;
        return false;
    }
}
