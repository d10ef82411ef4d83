/*
 * Retrofit callback for a recommendations request: it reports the request URL to the SDK monitor
 * when monitoring is on, hands successful responses to the publisher API for processing, and turns
 * transport errors, HTTP error statuses and processing exceptions into onRecommendationsFailed
 * calls on the optional user callback.
 */
package com.cyratra.android.api;

import com.cyratra.android.utils.Logger;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RecommendationsResponseCallback implements Callback<TBRecommendationsResponse> {
    final TBRecommendationRequestCallback callback;
    final TBPublisherApi publisherApi;

    RecommendationsResponseCallback(TBPublisherApi publisherApi, TBRecommendationRequestCallback callback) {
        this.publisherApi = publisherApi;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<TBRecommendationsResponse> call, Throwable t) {
        if (publisherApi.isSdkMonitorEnabled()) publisherApi.sendUrlToMonitor(call.request().url());
        if (callback != null) {
            callback.onRecommendationsFailed(t);
        }
    }

    @Override
    public void onResponse(Call<TBRecommendationsResponse> call, Response<TBRecommendationsResponse> response) {
        HttpUrl url = call.request().url();
        Logger.logDebug("TBPublisherApi", "request URL : " + url);
        if (publisherApi.isSdkMonitorEnabled()) publisherApi.sendUrlToMonitor(url);
        if (response.isSuccessful()) {
            // An exception during processing is rewrapped as a new Throwable carrying only its
            // message, so the original type and stack are not passed on.
            try {
                publisherApi.onSuccessfulResponse(call, response, callback);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onRecommendationsFailed(new Throwable(e.getMessage()));
                }
            }
        } else if (callback != null) {
            callback.onRecommendationsFailed(new Throwable(response.message()));
        }
    }
}
