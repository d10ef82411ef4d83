package via.rider.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Knows the screen that currently talks to the backend on behalf of the signed-in rider. */
public final class ApiConnector {

    private static final ApiConnector INSTANCE = new ApiConnector();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private ApiConnector() {
    }

    public static ApiConnector getInstance() {
        return INSTANCE;
    }

    public void register(Activity screen) {
        activity = new WeakReference<>(screen);
    }
}
