/*
 * Persists a map from each menu icon's URL to whether it loaded, as JSON in a preferences file of
 * its own.
 */
package via.rider.repository;

import android.content.Context;

import java.util.HashMap;

/** Which menu icons have loaded, by icon URL. */
public class DynamicMenuRepository extends BaseRepository {

    private static final String ICONS_LOADING_STATUS = "via.rider.repository.ICONS_LOADING_STATUS";

    public DynamicMenuRepository(Context context) {
        super(context, "via.rider.repository.DYNAMIC_MENU_PREFS");
    }

    /** Null when nothing was saved. */
    @SuppressWarnings("unchecked")
    public HashMap<String, Boolean> getIconsLoadingStatusMap() {
        // Jackson reads this into a raw HashMap, so each value comes back as the JSON gives it:
        // true and false become Boolean.
        return getObject(ICONS_LOADING_STATUS, HashMap.class);
    }

    public void saveIconsLoadingStatusMap(HashMap<String, Boolean> statusMap) {
        saveObject(ICONS_LOADING_STATUS, statusMap);
    }
}
