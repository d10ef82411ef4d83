package via.rider.dialog;

/** The profile photo choices: take a photo, pick one from the gallery, or remove the current one. */
public final class PhotoOptionsDialog {

    public interface OptionsListener {
        void onRemoveSelected();

        void onCameraSelected();

        void onGallerySelected();
    }

    private PhotoOptionsDialog() {
    }
}
