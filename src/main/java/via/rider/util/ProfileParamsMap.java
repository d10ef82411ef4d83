/*
 * A HashMap preloaded with a Business profile type and the source screen: Account when
 * isAccountScreen is set, Billing otherwise. The entries remain mutable.
 */
package via.rider.util;

import java.util.HashMap;

final class ProfileParamsMap extends HashMap<String, String> {
    final boolean isAccountScreen;

    ProfileParamsMap(boolean isAccountScreen) {
        super();
        this.isAccountScreen = isAccountScreen;
        put("profile_type", "Business");
        put("access_from_screen", this.isAccountScreen ? "Account" : "Billing");
    }

}
