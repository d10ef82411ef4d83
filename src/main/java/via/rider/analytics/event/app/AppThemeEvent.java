/*
 * Records theme state (version, whether it was shown, whether it was already downloaded) under
 * app_theme_state with the base Other type.
 */
package via.rider.analytics.event.app;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.FlagFormatter;

public class AppThemeEvent extends BaseEvent {

    public AppThemeEvent(boolean isThemeAlreadyDownloaded, boolean isThemeShown, String themeVersion) {
        getAttributes().put("theme_version", themeVersion);
        getAttributes().put("theme_shown", FlagFormatter.format(isThemeShown));
        // Uses String.valueOf, giving "true" or "false", whereas theme_shown goes through
        // FlagFormatter.
        getAttributes().put("theme_already_downloaded", String.valueOf(isThemeAlreadyDownloaded));
    }

    @Override
    public String getEventName() {
        return "app_theme_state";
    }
}
