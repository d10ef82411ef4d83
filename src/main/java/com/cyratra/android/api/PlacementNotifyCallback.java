package com.cyratra.android.api;

import com.cyratra.android.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the onPlacementAvailable notification sent to the server
 */
class PlacementNotifyCallback implements Callback<Void> {
    final TBPublisherApi publisherApi;

    PlacementNotifyCallback(TBPublisherApi publisherApi) {
        this.publisherApi = publisherApi;
    }

    /**
     * Handle notification failure to the server.
     * - not much to do here
     */
    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // Both outcomes report the request URL first when monitoring is enabled; a failure is only
        // logged, never retried or passed on.
        if (publisherApi.isSdkMonitorEnabled()) publisherApi.sendUrlToMonitor(call.request().url());
        Logger.logError("TBPublisherApi", "onPlacementAvailable notification failed " + t.getMessage());
    }

    /**
     * Handle notification response from the server.
     * - log whether the notification succeeded
     */
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (publisherApi.isSdkMonitorEnabled()) publisherApi.sendUrlToMonitor(call.request().url());
        // A non-2xx reply counts as a failure and logs its HTTP message.
        if (response.isSuccessful()) {
            Logger.logDebug("TBPublisherApi", "onPlacementAvailable notification successfully sent");
        } else {
            Logger.logError("TBPublisherApi", "onPlacementAvailable notification failed " + response.message());
        }
    }

}
