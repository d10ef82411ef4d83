package com.cyratra.android.api;

// Marker interface of TBRecommendationsRequest.
public interface RecommendationsRequestMarker {
}
