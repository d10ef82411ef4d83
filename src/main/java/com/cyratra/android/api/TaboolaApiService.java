/*
 * Declares the Retrofit GET endpoints of the recommendations backend; each method sends its map as
 * query parameters on a path relative to the client's base URL.
 */
package com.cyratra.android.api;

import java.util.Map;

import retrofit2.Call;

/**
 * Retrofit service interface for support API of TaboolaApi facade
 *
 */
interface TaboolaApiService {

    /**
     * Only this call parses a body, into TBRecommendationsResponse; the notify calls return Void
     * and discard any body.
     */
    @retrofit2.http.GET("recommendations.multiple-get")
    Call<TBRecommendationsResponse> fetchRecommendations(@retrofit2.http.QueryMap Map<String, String> queryMap);

    @retrofit2.http.GET("recommendations.notify-click")
    Call<Void> notifyClick(@retrofit2.http.QueryMap Map<String, String> queryMap);

    @retrofit2.http.GET("recommendations.notify-clientMobile")
    Call<Void> notifyClientEvent(@retrofit2.http.QueryMap Map<String, String> queryMap);

    @retrofit2.http.GET("recommendations.notify-visible")
    Call<Void> notifyVisible(@retrofit2.http.QueryMap Map<String,String> queryMap);

    @retrofit2.http.GET("recommendations.notify-available")
    Call<Void> notifyAvailable(@retrofit2.http.QueryMap Map<String,String> queryMap);
}
