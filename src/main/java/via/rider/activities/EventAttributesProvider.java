package via.rider.activities;

import java.util.HashMap;

/**
 * The attributes of an analytics event (none when params is null) with the city added.
 */
class EventAttributesProvider extends HashMap<String, String> {
    final MapActivity activity;

    EventAttributesProvider(MapActivity activity, HashMap<String, String> params) {
        this.activity = activity;
        if (params != null) {
            putAll(params);
        }
        put("city_id", String.valueOf(activity.getCityId()));
    }
}
