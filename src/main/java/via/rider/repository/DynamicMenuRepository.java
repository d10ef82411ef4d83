package via.rider.repository;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/** Which menu icons have been loaded, by icon address. */
public class DynamicMenuRepository extends BaseRepository {

    private static final String ICONS = "via.rider.repository.MENU_ICONS_LOADING_STATUS";

    public DynamicMenuRepository(Context context) {
        super(context, "via.rider.repository.DYNAMIC_MENU_PREFS");
    }

    /** Empty when nothing is stored. */
    public HashMap<String, Boolean> getIconsLoadingStatusMap() {
        String json = getString(ICONS, null);
        try {
            return json == null ? new HashMap<>() : MAPPER.readValue(json, new TypeReference<HashMap<String, Boolean>>() { });
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public void saveIconsLoadingStatusMap(HashMap<String, Boolean> status) {
        saveObject(ICONS, status);
    }
}
