package via.rider.activities;

import android.app.Activity;

import via.rider.frontend.error.AuthError;
import via.rider.util.Logger;
import via.rider.util.UiUtils;

/** The session is no longer accepted: stored data is dropped and the app restarts at login. */
public final class AuthErrorHandler {

    private static final Logger logger = Logger.forClass(AuthErrorHandler.class);

    private AuthErrorHandler() {
    }

    public static void handle(Activity activity, AuthError error) {
        logger.error("AuthError: " + error.getMessage());
        UiUtils.resetAndRestart(activity, true);
    }

    public static void handleAuthError(Activity activity, AuthError error) {
        handle(activity, error);
    }
}
