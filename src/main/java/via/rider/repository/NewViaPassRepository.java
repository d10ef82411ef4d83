package via.rider.repository;

import android.content.Context;

/** What the rider has seen of new passes. */
public class NewViaPassRepository extends BaseRepository {

    public NewViaPassRepository(Context context) {
        super(context, "via.rider.repository.NEW_VIA_PASS_PREFS");
    }

    /** Whether the rider can buy a pass (the account offers one or already holds one). */
    public void setViaPassAvailable(boolean available) {
        setBoolean("via.rider.repository.VIA_PASS_AVAILABLE", available);
    }
}
