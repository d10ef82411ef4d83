/*
 * Analytics attribute map with a single origin entry set to the value passed in. A null origin is
 * stored as a null value, which HashMap permits.
 */
package via.rider.activities;

import java.util.HashMap;

class JourneyOriginParams extends HashMap<String, String> {
    final MyNextJourneysActivity activity;
    final String origin;

    JourneyOriginParams(MyNextJourneysActivity activity, String origin) {
        this.activity = activity;
        this.origin = origin;

        put("origin", origin);
    }
}
