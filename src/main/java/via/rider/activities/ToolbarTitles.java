package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The titles and the inbox switch that the rider configuration sets for the toolbars.
 */
final class ToolbarTitles {

    private ToolbarTitles() {
    }

    /** The configured title stored under the key a screen gives, or null when none is configured. */
    static String getToolbarTitle(String titleKey) {
        return RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).getToolbarTitle(titleKey);
    }

    static boolean isInboxEnabled() {
        return RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).isInboxEnabled();
    }
}
