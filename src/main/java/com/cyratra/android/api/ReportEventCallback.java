/*
 * Retrofit callback for reportEvent requests. On either outcome the request URL goes to the SDK
 * monitor when monitoring is enabled, and then the result is logged.
 */
package com.cyratra.android.api;

import com.cyratra.android.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReportEventCallback implements Callback<Void> {

    final TBPublisherApi api;

    ReportEventCallback(TBPublisherApi api) {
        this.api = api;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        if (api.isSdkMonitorEnabled()) {
            api.sendUrlToMonitor(call.request().url());
        }
        // A fresh Exception is created only to attach a stack trace to the log entry; the
        // throwable itself contributes just its message.
        Logger.logErrorWithException("TBPublisherApi", "reportEvent failed " + t.getMessage(), new Exception());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (api.isSdkMonitorEnabled()) {
            api.sendUrlToMonitor(call.request().url());
        }
        if (response.isSuccessful()) {
            Logger.logDebug("TBPublisherApi", "reportEvent successfully sent " + response);
        } else {
            // For an unexpected code, the whole Response object is logged, not just its message.
            Logger.logError("TBPublisherApi", "reportEvent fail with unexpected code " + response);
        }
    }
}
