/*
 * Retrofit callback for the item-click notification. On either outcome it first sends the request
 * URL to the SDK monitor when monitoring is enabled, then logs the result.
 */
package com.cyratra.android.api;

import com.cyratra.android.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ItemClickCallback implements Callback<Void> {

    final TBPublisherApi api;

    ItemClickCallback(TBPublisherApi api) {
        this.api = api;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // The URL is reported even though the call failed, so the monitor sees attempts as well as
        // deliveries.
        if (api.isSdkMonitorEnabled()) {
            api.sendUrlToMonitor(call.request().url());
        }
        Logger.logError("TBPublisherApi", "onItemClick notification failed " + t.getMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (api.isSdkMonitorEnabled()) {
            api.sendUrlToMonitor(call.request().url());
        }
        // A response can still carry a non-2xx code, which Retrofit counts as unsuccessful. That
        // case is logged as an error with the HTTP status message.
        if (response.isSuccessful()) {
            Logger.logDebug("TBPublisherApi", "onItemClick notification successfully sent");
        } else {
            Logger.logError("TBPublisherApi", "onItemClick notification failed " + response.message());
        }
    }
}
