package via.rider.repository;

import android.content.Context;

import android.content.pm.PackageManager;

/** What the rider answered to each permission: granted (0), denied (1) or denied for good (2). */
public class PermissionsRepository extends BaseRepository {

    private static final String CAMERA_DIALOG_BEFORE_BOARDING = "via.rider.repository.CAMERA_DIALOG_BEFORE_BOARDING";
    private static final String CAMERA_DIALOG_AFTER_BOOKING = "via.rider.repository.CAMERA_DIALOG_AFTER_BOOKING";
    private static final String STATUS_PREFIX = "via.rider.repository.PERMISSION_STATUS.";
    private static final int DENIED_PERMANENTLY = 2;

    public PermissionsRepository(Context context) {
        super(context, "via.rider.repository.PERMISSIONS_PREFS");
    }

    public boolean isCameraPermissionDialogShownBeforeBoarding() {
        return getBoolean(CAMERA_DIALOG_BEFORE_BOARDING, false);
    }

    public void setCameraPermissionDialogShownBeforeBoarding(boolean shown) {
        setBoolean(CAMERA_DIALOG_BEFORE_BOARDING, shown);
    }

    public boolean isCameraPermissionDialogShownAfterBooking() {
        return getBoolean(CAMERA_DIALOG_AFTER_BOOKING, false);
    }

    public void setCameraPermissionDialogShownAfterBooking(boolean shown) {
        setBoolean(CAMERA_DIALOG_AFTER_BOOKING, shown);
    }

    /** A permission never asked reads as granted (0). */
    public int getPermissionStatus(String permission) {
        return preferences.getInt(STATUS_PREFIX + permission, PackageManager.PERMISSION_GRANTED);
    }

    public void setPermissionStatus(String permission, int status) {
        preferences.edit().putInt(STATUS_PREFIX + permission, status).apply();
    }

    public boolean isPermissionDeniedPermanently(String permission) {
        return getPermissionStatus(permission) == DENIED_PERMANENTLY;
    }
}
