/*
 * Wraps Android runtime permission requests and keeps a persisted status for each permission in
 * PermissionsRepository. requestPermissions stores a single pending callback in a static field
 * shared by all instances. It then either asks the system or, when everything is already held,
 * reports success at once. onRequestPermissionsResult must be called with the system's answer; it
 * records the statuses and then delivers the pending callback. askAndRequestPermission uses those
 * statuses, through areNoneDeniedPermanently, to decide whether to ask at once or show an
 * explanatory dialog first.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.listeners.ResultCallback;
import via.rider.components.DialogCallback;
import via.rider.repository.PermissionsRepository;

import viavan.rider.R;

public final class PermissionHelper {
    private static final Logger LOG = Logger.getLogger(PermissionHelper.class);

    /**
     * Created once when the class loads, from the application instance, and shared by every static
     * and instance method.
     */
    private static final PermissionsRepository permissionsRepository = new PermissionsRepository(ViaRiderApplication.getInstance());

    /**
     * Only one callback can be pending. A new request made before the previous result arrives
     * replaces it, and the earlier callback is never called.
     */
    private static PermissionResultCallback pendingCallback;

    public interface PermissionResultCallback {
        void onResult(int requestId, @NonNull List<String> grantedPermissions, @NonNull List<String> deniedPermissions);
    }

    /**
     * Permission groups meant to be passed as varargs; concatPermissions joins two of them.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] CALL_PERMISSIONS = {
            android.Manifest.permission.CALL_PHONE
    };
    public static final String[] CAMERA_PERMISSIONS = {
            android.Manifest.permission.CAMERA
    };

    /**
     * Missing permissions are computed before the callback is stored. When any is missing, the
     * whole requested array goes to the system, not just the missing ones. When all are held, or
     * the list is empty, an all-granted result is built and delivered synchronously, so the
     * callback runs before this method returns.
     */
    public synchronized void requestPermissions(@NonNull Activity activity, final int requestId, @NonNull PermissionResultCallback callback, @NonNull String... permissions) {
        LOG.debug("Permissions: requestPermissions() " + Arrays.toString(permissions));

        List<String> notGrantedPermissions = getNotGrantedPermissions(activity, permissions);

        pendingCallback = callback;

        if (!(notGrantedPermissions == null || notGrantedPermissions.isEmpty())) {
            LOG.debug("Permissions: requestPermissions(); requesting " + Arrays.toString(notGrantedPermissions.toArray()));
            // The system sends its answer to the activity's onRequestPermissionsResult, which has
            // to pass it on to this helper's method of the same name.
            ActivityCompat.requestPermissions(activity, permissions, requestId);
        } else {
            LOG.debug("Permissions: requestPermissions(): all permissions already granted");
            // Example: two permissions already held give {GRANTED, GRANTED}, so the callback
            // receives both as granted and an empty denied list.
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(activity, requestId, permissions, granted);
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Only upgrades: a permission that is currently held is stored as granted, while stored denial
     * states of permissions not held are left as they are.
     */
    private void updatePermissionStatuses(String... permissions) {
        for (String permission : permissions) {
            if (hasPermissions(ViaRiderApplication.getInstance(), permission)) {
                setPermissionStatus(permission, PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * The callback gets true only when every requested permission was granted.
     */
    public synchronized void requestPermissionsWithResult(@NonNull Activity activity,
                                                          final int requestId, @NonNull ResultCallback<Boolean> callback, @NonNull String... permissions) {
        requestPermissions(activity, requestId, (requestId1, grantedPermissions, deniedPermissions) ->
                callback.onResult(validatePermissionResult(grantedPermissions, permissions)), permissions);
    }

    /**
     * These flags, recording whether each camera permission dialog was shown, are read from and
     * written to PermissionsRepository.
     */
    public static boolean isCameraDialogShownBeforeBoarding() {
        return permissionsRepository.isCameraPermissionDialogShownBeforeBoarding();
    }

    public static boolean isCameraDialogShownAfterBooking() {
        return permissionsRepository.isCameraPermissionDialogShownAfterBooking();
    }

    public static void setCameraDialogShownBeforeBoarding(boolean flag) {
        permissionsRepository.setCameraPermissionDialogShownBeforeBoarding(flag);
    }

    public static void setCameraDialogShownAfterBooking(boolean flag) {
        permissionsRepository.setCameraPermissionDialogShownAfterBooking(flag);
    }

    /**
     * Statuses are persisted before the callback runs, so a callback that queries them already
     * sees the new values.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity, final int requestId, @NonNull String permissions[], @NonNull int[] grantResults) {
        LOG.debug("Permissions: onRequestPermissionsResult(); requested: " + Arrays.toString(permissions) + "; result: " + Arrays.toString(grantResults));

        handlePermissionResults(activity, permissions, grantResults);

        if (pendingCallback != null) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();

            // Empty arrays, which the system sends when a request is interrupted, leave both lists
            // empty.
            if ((permissions.length > 0) && (grantResults.length > 0)) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permissions[i]);
                    } else {
                        denied.add(permissions[i]);
                    }
                }
            }

            LOG.debug("Permissions: onRequestPermissionsResult(); already granted: " + Arrays.toString(granted.toArray()) + "; denied: " + Arrays.toString(denied.toArray()));

            // The field is cleared before the call, so a callback that starts another request
            // keeps its new pending callback; each callback fires at most once.
            PermissionResultCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onResult(requestId, granted, denied);
        }
    }

    /**
     * Example: requesting FINE and COARSE with only FINE granted gives false. An empty request or
     * an empty granted list also gives false.
     */
    private boolean validatePermissionResult(@NonNull List<String> granted, @NonNull String... permissions) {
        LOG.debug("Permissions: validatePermissionResult(); granted: " + Arrays.toString(granted.toArray()) + "; requested: " + Arrays.toString(permissions));

        if (!(granted.size() > 0 && permissions.length > 0)) {
            return false;
        }

        for (String permission : permissions) {
            if (!granted.contains(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Example: {FINE, COARSE} and {CAMERA} give {FINE, COARSE, CAMERA}. Order is kept and
     * duplicates are not removed.
     */
    public static String[] concatPermissions(@NonNull String[] permissions1, @NonNull String[] permissions2) {
        String[] permissions = new String[permissions1.length + permissions2.length];
        System.arraycopy(permissions1, 0, permissions, 0, permissions1.length);
        System.arraycopy(permissions2, 0, permissions, permissions1.length, permissions2.length);
        return permissions;
    }

    /**
     * Runs synchronously through blockingGet and returns an empty list, not null, when all are
     * held or none were given.
     */
    private static List<String> getNotGrantedPermissions(@NonNull Context context, @NonNull String... permissions) {
        return Observable.fromIterable(Arrays.asList(permissions))
                .filter((Predicate<String>) s -> ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED)
                .toList()
                .doOnSuccess(list -> LOG.debug("Permissions: getNotGrantedPermissions(); requested: " + Arrays.toString(permissions) + "; not granted" + Arrays.toString(list.toArray())))
                .blockingGet();
    }

    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        return getNotGrantedPermissions(context, permissions).isEmpty();
    }

    /**
     * Also true for a permission that was never requested, since the platform offers no rationale
     * before the first denial.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        return !hasPermissions(activity, permission) && !shouldShowRationale(activity, permission);
    }

    /**
     * If the permission is already held or not permanently denied, the request is made at once.
     * Otherwise alertMessage is shown first, and the request is made only when the user taps the
     * got-it button.
     */
    public void askAndRequestPermission(final @NonNull Activity activity, @NonNull String alertMessage,
                         final int requestId, final @NonNull ResultCallback<Boolean> callback, final @NonNull String permission) {

        if (areNoneDeniedPermanently(permission) || hasPermissions(activity, permission)) {
            LOG.debug("PermissionHelper : askAndRequestPermission() - request");
            requestPermissionsWithResult(activity, requestId, callback, permission);
        } else {
            LOG.debug("PermissionHelper : askAndRequestPermission() - popup");
            DialogUtils.showInfoDialog(activity, alertMessage,
                    activity.getString(R.string.got_it),
                    (dialog, which) -> requestPermissionsWithResult(activity, requestId, callback, permission));
        }
    }

    private void handlePermissionResults(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Does nothing unless both arrays are non-empty and of equal length.
        if ((permissions.length > 0) && (grantResults.length > 0) && (permissions.length == grantResults.length)) {
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionStatus(permission, PackageManager.PERMISSION_GRANTED);
                } else {
                    // Trace: the first denial stores 1. A later denial of a permission stored as 1
                    // or 2 stores 2 when no rationale would be shown, and 1 when it would. A
                    // permission with no earlier denial always gets 1, even without a rationale.
                    int newStatus = 1;
                    if (getPermissionStatus(permission) == 2 || getPermissionStatus(permission) == 1) {
                        //if previously was denied - check if still denied, if yes - state will be permanently-denied
                        newStatus = shouldShowRationale(activity, permission) ?
                                1 :
                                2;
                    }

                    setPermissionStatus(permission, newStatus);
                }
            }
        }
    }

    /**
     * Statuses are refreshed first, so a permission granted since then, for example in system
     * settings, no longer counts as denied. Returns true when the repository flags none of the
     * given permissions, which includes an empty list.
     */
    public boolean areNoneDeniedPermanently(String... permissions) {
        //first - make sure we have a correct state
        updatePermissionStatuses(permissions);
        //second - check it
        return (Observable.fromIterable(Arrays.asList(permissions))
                .filter((Predicate<String>) permission -> permissionsRepository.isPermissionDeniedPermanently(permission))
                .toList()
                .blockingGet())
                .isEmpty();
    }

    /**
     * Writes directly to storage; handlePermissionResults stores PERMISSION_GRANTED, 1 or 2
     * through here.
     */
    public void setPermissionStatus(String permission, int status) {
        permissionsRepository.setPermissionStatus(permission, status);
    }

    public int getPermissionStatus(String permission) {
        return permissionsRepository.getPermissionStatus(permission);
    }

    /**
     * Only asks the question: yes reports true and no reports false. Opening the settings screen
     * is left to the caller.
     */
    public static DialogCallback askToGrantThroughSettings(@NonNull Activity activity, @NonNull String alertMessage,
                                                           @NonNull ResultCallback<Boolean> callback) {
        LOG.debug("Permissions: askToGrantPermissionsThroughSettings");

        return DialogUtils.showConfirmationDialog(activity, alertMessage, activity.getString(R.string.yes), (dialog, which) -> {
                    LOG.debug("Permissions: askToGrantPermissionsThroughSettings: ok");
                    callback.onResult(true);
                },
                activity.getString(R.string.no), (dialog, which) -> {
                    LOG.debug("Permissions: askToGrantPermissionsThroughSettings: no");
                    callback.onResult(false);
                }, false);
    }

    public static void openAppSettings(@NonNull Context context) {
        LOG.debug("Permissions: openPermissionsSettings");

        // Targets this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start the screen; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list once the user
        // leaves.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);
    }
}
