package via.rider.activities;

import android.content.DialogInterface;

/**
 * The photo options list, in its order: take a photo, pick one from the gallery, and (with a photo) remove it.
 */
class PhotoOptionsListener implements DialogInterface.OnClickListener {
    final BaseUserPhotoActivity activity;

    PhotoOptionsListener(BaseUserPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GlDialogListener options = new GlDialogListener(activity);
        switch (which) {
            case 0:
                options.onCameraSelected();
                break;
            case 1:
                options.onGallerySelected();
                break;
            case 2:
                options.onRemoveSelected();
                break;
            default:
                break;
        }
    }
}
