/*
 * Keeps an int status for each Android permission in a preferences file of its own, with the
 * permission name as the key. It also keeps two booleans that record whether each
 * camera-permission dialog was shown.
 */
package via.rider.repository;

import android.content.Context;

/** Per permission the last answer: granted (0), denied (1) or denied for good (2); and the camera hints shown. */
public class PermissionsRepository extends BaseRepository {

    /**
     * The camera dialog keys share the file with the permission names, so they must differ from
     * every permission name.
     */
    private static final String CAMERA_BEFORE_BOARDING = "via.rider.repository.CAMERA_DIALOG_BEFORE_BOARDING";
    private static final String CAMERA_AFTER_BOOKING = "via.rider.repository.CAMERA_DIALOG_AFTER_BOOKING";

    public PermissionsRepository(Context context) {
        super(context, "via.rider.repository.PERMISSIONS_PREFS");
    }

    public int getPermissionStatus(String permission) {
        // A permission that was never stored reads as 0, the same value as granted.
        return preferences.getInt(permission, 0);
    }

    public void setPermissionStatus(String permission, int status) {
        preferences.edit().putInt(permission, status).apply();
    }

    public boolean isPermissionDeniedPermanently(String permission) {
        // Only status 2 counts here, so a status of 1 still returns false.
        return getPermissionStatus(permission) == 2;
    }

    public boolean isCameraPermissionDialogShownBeforeBoarding() { return getBoolean(CAMERA_BEFORE_BOARDING, false); }
    public void setCameraPermissionDialogShownBeforeBoarding(boolean shown) { setBoolean(CAMERA_BEFORE_BOARDING, shown); }
    public boolean isCameraPermissionDialogShownAfterBooking() { return getBoolean(CAMERA_AFTER_BOOKING, false); }
    public void setCameraPermissionDialogShownAfterBooking(boolean shown) { setBoolean(CAMERA_AFTER_BOOKING, shown); }
}
