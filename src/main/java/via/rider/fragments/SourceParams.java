package via.rider.fragments;

import java.util.HashMap;

import via.rider.config.FeatureFlags;

/**
 * A {@link HashMap} of {@link String} for {@link String}
 * that contains the source parameter.
 */
@SuppressWarnings("serial")
class SourceParams extends HashMap<String, String> {

    SourceParams(HomePagerFragment homePagerFragment) {
        owner = homePagerFragment;
        // When kiosk mode is off, the value is the literal text "NULL", not a null reference.
        put("source", FeatureFlags.KioskMode.isEnabled() ? "kiosk" : "NULL");
    }

    final HomePagerFragment owner;

}
