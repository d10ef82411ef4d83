/*
 * Handles the photo options dialog. Remove clears the photo and logs a "remove" setup event.
 * Camera and gallery both pass the activity's crop callback to PhotoUtils.
 */
package via.rider.activities;

import via.rider.dialog.PhotoOptionsDialog;
import via.rider.util.PhotoUtils;

class GlDialogListener implements PhotoOptionsDialog.OptionsListener {

    final BaseUserPhotoActivity activity;

    GlDialogListener(BaseUserPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoveSelected() {
        activity.removePhoto();
        activity.logSetupEvent("remove");
    }

    @Override
    public void onCameraSelected() {
        // Stores the URI returned by the camera launch back on the activity for later use.
        activity.photoUri = PhotoUtils.launchCamera(activity, activity.photoUri, activity.cropCallback);
    }

    @Override
    public void onGallerySelected() {
        PhotoUtils.startGalleryPick(activity, activity.cropCallback);
    }
}
