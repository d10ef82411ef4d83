/*
 * Keeps one boolean flag in a preferences file of its own. The flag reads false until
 * setAccepted(true) stores it, and it persists across restarts.
 */
package via.rider.repository;

import android.content.Context;

/** Whether the first accepted ride was reported to attribution. */
public class AppsFlyerEventsRepository extends BaseRepository {

    private static final String ACCEPTED = "via.rider.repository.APPSFLYER_ACCEPTED";

    public AppsFlyerEventsRepository(Context context) {
        super(context, "via.rider.repository.APPSFLYER_EVENTS_PREFS");
    }

    public boolean isAccepted() {
        return getBoolean(ACCEPTED, false);
    }

    public void setAccepted(boolean accepted) {
        setBoolean(ACCEPTED, accepted);
    }
}
