/*
 * Compares a POI's dropoff-tap action with the given one. A null POI never matches, two null
 * actions match, and otherwise the comparison is exact and case-sensitive.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import via.rider.repository.entities.PoiEntity;

public class DropoffTapMatcher {
    public static boolean matchesDropoffAction(@Nullable PoiEntity poi, String actionOnDropoffTap) {
        if (poi == null) {
            return false;
        }

        final String poiDropoffTap = poi.getActionOnDropoffTap();

        return poiDropoffTap == null
                ? actionOnDropoffTap == null
                : poiDropoffTap.contentEquals(actionOnDropoffTap);
    }
}
