package com.cyratra.android.api;

import java.util.Map;

import retrofit2.Call;

/**
 * Retrofit service interface for support API of TaboolaApi facade
 *
 */
interface TaboolaApiService {

    /**
     * Paths are relative, so they resolve against the base URL of the Retrofit instance that
     * creates this service. The notify calls use Call<Void>, so any response body is ignored.
     */
    @retrofit2.b.f_2("recommendations.multiple-get")
    Call<TBRecommendationsResponse> fetchRecommendations(@retrofit2.b.t Map<String, String> queryMap);

    @retrofit2.b.f_2("recommendations.notify-click")
    Call<Void> notifyClick(@retrofit2.b.t Map<String, String> queryMap);

    @retrofit2.b.f_2("recommendations.notify-clientMobile")
    Call<Void> notifyClientEvent(@retrofit2.b.t Map<String, String> queryMap);

    @retrofit2.b.f_2("recommendations.notify-visible")
    Call<Void> notifyVisible(@retrofit2.b.t Map<String,String> queryMap);

    @retrofit2.b.f_2("recommendations.notify-available")
    Call<Void> notifyAvailable(@retrofit2.b.t Map<String,String> queryMap);
}
