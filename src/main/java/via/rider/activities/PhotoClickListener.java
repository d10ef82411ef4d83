/*
 * Click handler for the profile photo. It tracks the click, then requests the storage and camera
 * permissions together. When granted, it logs a tap event and shows the photo options. When
 * refused with a permanent denial, it may offer a bottom sheet leading to the app's settings.
 */
package via.rider.activities;

import android.view.View;

import c.d.a.a.d.g_2;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.AddProfilePicClickEvent;
import via.rider.components.ViewClickListener;
import via.rider.util.Analytics;
import via.rider.util.PermissionHelper;

import viavan.rider.R;

class PhotoClickListener extends ViewClickListener {

    final BaseUserPhotoActivity activity;

    PhotoClickListener(BaseUserPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewClick(View view) {
        //noinspection SpellCheckingInspection
        BaseUserPhotoActivity.logger.info("onPhotoClick");
        EventTracker.track(new AddProfilePicClickEvent());
        // The lambda receives the grant outcome for request code 10. The permission list joins the
        // storage and camera groups into one array.
        activity.permissionHelper.requestPermissionsWithResult(
                activity,
                // permission request code
                10,
                grant -> {
                    if (grant) {
                        Analytics.logAldabexEvent(g_2.TAP, "UPDATE_PHOTO");
                        activity.showPhotoOptions();
                    } else {
                        // Either group counts: a permanent denial of storage or of camera sets the
                        // flag.
                        boolean isDisabledPermanently = !activity.permissionHelper
                                .areNoneDeniedPermanently(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                                || !activity.permissionHelper
                                .areNoneDeniedPermanently(new String[]{"android.permission.CAMERA"});

                        // A new settings prompt is shown only when there is no stored sheet or it
                        // is not showing, so prompts do not stack.
                        boolean isNotShowingBottomSheet = activity.bottomSheet == null
                                || (activity.bottomSheet != null && !activity.bottomSheet.isShowing());

                        if (isDisabledPermanently && isNotShowingBottomSheet) {
                            // The sheet is kept on the activity so later clicks can see it.
                            // Settings open only if the user agrees.
                            activity.bottomSheet = PermissionHelper.askToGrantThroughSettings(
                                    activity,
                                    activity.getString(R.string.permission_photo_prompt),
                                    (openSettings) -> {
                                        BaseUserPhotoActivity.logger.debug("Permissions: open permissions settings = " + openSettings);
                                        if (openSettings) {
                                        PermissionHelper.openAppSettings(activity);
                                    }
                                });
                        }
                    }
                },
                PermissionHelper.concatPermissions(PermissionHelper.STORAGE_PERMISSIONS,
                        PermissionHelper.CAMERA_PERMISSIONS));
    }
}
