package via.rider.activities;

import c.b.a.d.c.a.b_2;
import c.b.a.h.b.k_2;
import c.b.a.h.f_2;

/**
 * Both overrides return false. Only a successful load changes the avatar state.
 */
class ImageLoadListener implements f_2<String, b_2> {

    final BaseUserPhotoActivity activity;

    ImageLoadListener(BaseUserPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(Exception e, String model, k_2<b_2> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(b_2 resource, String model,
                     k_2<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        BaseUserPhotoActivity.logger.debug("APPIUM_TEST, set selected");
        // Marks the avatar selected and reports that a photo is present. A failed load leaves both
        // unchanged.
        activity.avatarView.setSelected(true);
        activity.onPhotoStateChanged(true);
        return false;
    }
}
