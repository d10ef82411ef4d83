package via.rider.util;

import android.app.Activity;
import android.content.Intent;

import via.rider.activities.HomeActivity;

/** Restarts of the rider's session. */
public final class SessionUtils {
    private SessionUtils() {
    }

    /** Starts the home screen on a fresh task and closes the calling screen. */
    public static void restartHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
