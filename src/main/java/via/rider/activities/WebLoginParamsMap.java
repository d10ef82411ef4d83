/*
 * Analytics attribute map for a web login, naming the third-party integration and flagging
 * new_user as "1" for a new user or "0" otherwise.
 */
package via.rider.activities;

import java.util.HashMap;

class WebLoginParamsMap extends HashMap<String, String> {
    final WebLoginActivity activity;
    final boolean newUser;

    WebLoginParamsMap(WebLoginActivity activity, boolean newUser) {
        this.activity = activity;
        this.newUser = newUser;
        put("3rd_party_name", activity.getIntegrationName());
        put("new_user", newUser ? "1" : "0");
    }
}
