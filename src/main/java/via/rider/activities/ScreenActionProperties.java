/*
 * Builds a two-entry analytics map: the activity's analytics screen name under "screen" and the
 * given action under "action".
 */
package via.rider.activities;

import java.util.HashMap;

class ScreenActionProperties extends HashMap<String, String> {

    final BaseUserPhotoActivity activity;
    final String action;

    ScreenActionProperties(BaseUserPhotoActivity activity, String action) {
        this.activity = activity;
        this.action = action;
        put("screen", activity.getAnalyticsName());
        put("action", action);
    }
}
