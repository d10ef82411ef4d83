package via.rider.activities;

import via.rider.frontend.entity.location.CoordinatePair;

/**
 * Runs off the main thread: reads the current location, then sends the login from the main thread.
 */
class LoginTask implements Runnable {
    final LoginActivity activity;

    LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoordinatePair location = activity.getCurrentLocation();
        activity.runOnUiThread(() -> activity.requestLogin(location));
    }
}
