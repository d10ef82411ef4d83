/*
 * Reads a single boolean from the tipping preferences file; isTippingOptedOut is false until true
 * has been stored under the OPTED_OUT key.
 */
package via.rider.repository;

import android.content.Context;

/** Whether the rider turned tipping off. */
public class TippingOptOutRepository extends BaseRepository {

    private static final String OPTED_OUT = "via.rider.repository.TIPPING_OPTED_OUT";

    public TippingOptOutRepository(Context context) {
        super(context, "via.rider.repository.TIPPING_OPT_OUT_PREFS");
    }

    public boolean isTippingOptedOut() {
        return getBoolean(OPTED_OUT, false);
    }
}
