package via.rider.repository;

import android.content.Context;

/** Whether the rider chose not to be asked for tips. */
public class TippingOptOutRepository extends BaseRepository {

    public TippingOptOutRepository(Context context) {
        super(context, "via.rider.repository.TIPPING_OPT_OUT_PREFS");
    }
}
