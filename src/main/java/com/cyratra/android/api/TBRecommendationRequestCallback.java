package com.cyratra.android.api;

import androidx.annotation.Keep;

/**
 * Implemented by callers to receive either the fetched recommendations or the failure of a
 * request.
 */
@Keep
public interface TBRecommendationRequestCallback {

    /**
     * Called when the recommendations are successfully fetched.
     *
     * @param recommendations The fetched TBRecommendationsResponse object instance
     */
    void onRecommendationsFetched(TBRecommendationsResponse recommendations);

    /**
     * Called when fetching the recommendations fails
     *
     * @param throwable Exception
     */
    void onRecommendationsFailed(Throwable throwable);
}
