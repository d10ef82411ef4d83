/*
 * Glide request listener for the user avatar. A successful load marks the avatar view selected and
 * tells the activity a photo is present. A failed load does nothing extra.
 */
package via.rider.activities;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<String, GlideDrawable> {

    final BaseUserPhotoActivity activity;

    ImageLoadListener(BaseUserPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        // Returning false in both callbacks leaves Glide to update the target itself with the
        // image or error placeholder.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model,
                     Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        BaseUserPhotoActivity.logger.debug("APPIUM_TEST, set selected");
        activity.avatarView.setSelected(true);
        activity.onPhotoStateChanged(true);
        return false;
    }
}
