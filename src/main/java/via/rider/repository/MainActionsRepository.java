/*
 * Stores one boolean in a preferences file of its own. It reads false until it is set, and it
 * survives a restart of the process.
 */
package via.rider.repository;

import android.content.Context;

/** Marks that the last session ended with a logout. */
public class MainActionsRepository extends BaseRepository {

    private static final String LOGOUT = "via.rider.repository.LOGOUT";

    public MainActionsRepository(Context context) {
        super(context, "via.rider.repository.MAIN_ACTIONS_PREFS");
    }

    public boolean isLogout() {
        return getBoolean(LOGOUT, false);
    }

    public void setLogout(boolean logout) {
        setBoolean(LOGOUT, logout);
    }
}
