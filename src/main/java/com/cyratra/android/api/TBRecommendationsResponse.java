package com.cyratra.android.api;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a response object, containing all the placements and/or items that were fetched from the
 * backend servers.
 */
@Keep public class TBRecommendationsResponse implements RecommendationsResponseMarker {

    private Map<String, TBPlacement> mPlacementsMap = new HashMap<>();
    private String session;

    public Map<String, TBPlacement> getPlacementsMap() {
        return mPlacementsMap;
    }

    String getSession() {
        return session;
    }

    /**
     * Stores the map by reference; getPlacementsMap returns that same live map, so any edits
     * callers make change this response.
     */
    void setPlacementsMap(Map<String, TBPlacement> placementsMap) {
        mPlacementsMap = placementsMap;
    }

    void setSession(String session) {
        this.session = session;
    }
}
