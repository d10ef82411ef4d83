/*
 * Retrofit callback for the placement-visible notification. Each outcome first sends the request
 * URL to the SDK monitor if monitoring is enabled, then logs success or failure.
 */
package com.cyratra.android.api;

import com.cyratra.android.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PlacementVisibleCallback implements Callback<Void> {

    final TBPublisherApi api;

    PlacementVisibleCallback(TBPublisherApi api) {
        this.api = api;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // Failure here means no usable response arrived, for example a network error, and only the
        // throwable's message is logged.
        if (api.isSdkMonitorEnabled()) {
            api.sendUrlToMonitor(call.request().url());
        }
        Logger.logError("TBPublisherApi", "onPlacementVisible notification failed " + t.getMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (api.isSdkMonitorEnabled()) {
            api.sendUrlToMonitor(call.request().url());
        }
        // Non-2xx responses fall into the else branch and are logged as errors with the HTTP
        // status message.
        if (response.isSuccessful()) {
            Logger.logDebug("TBPublisherApi", "onPlacementVisible notification successfully sent");
        } else {
            Logger.logError("TBPublisherApi", "onPlacementVisible notification failed " + response.message());
        }
    }
}
