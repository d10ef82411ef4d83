package sdk.internal.core.tracking.events;

import com.aldabex.mobile.fortersdk.utils.AppStateTracker;

/** The engine's run since its start; active while the app is in the foreground. */
public class Session {
    public boolean isActive() {
        return AppStateTracker.getInstance().isInForeground();
    }
}
