/*
 * Tells whether the package named by url is installed, enabled and has a launcher intent. A
 * package that PackageManager cannot find yields false.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PackageChecker {

    public static boolean isAppLaunchable(@NonNull Context context, @NonNull String url) {
        PackageManager packageManager = context.getPackageManager();
        boolean isAppLaunchable = false;

        try {
            // Both conditions must hold, so a disabled app or one without a launch entry returns
            // false.
            isAppLaunchable = packageManager.getApplicationInfo(url, 0).enabled
                    && packageManager.getLaunchIntentForPackage(url) != null;

        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return isAppLaunchable;
    }
}
