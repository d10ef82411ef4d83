/*
 * Reads a single boolean from the rate preferences file; isSelected returns false until true has
 * been stored under the SELECTED key.
 */
package via.rider.repository;

import android.content.Context;

/** Whether the rider already answered the rate-the-app prompt. */
public class RateRepository extends BaseRepository {

    private static final String SELECTED = "via.rider.repository.RATE_SELECTED";

    public RateRepository(Context context) {
        super(context, "via.rider.repository.RATE_PREFS");
    }

    public boolean isSelected() {
        return getBoolean(SELECTED, false);
    }
}
