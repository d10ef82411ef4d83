package com.cyratra.android.api;

// Marker interface of TBRecommendationsResponse.
public interface RecommendationsResponseMarker {
}
