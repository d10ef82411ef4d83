package com.cyratra.android.api;

import java.io.IOException;

import com.cyratra.android.utils.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The pixel URL goes to the monitor on failure and on every response, whatever the HTTP status.
 */
class PixelResponseCallback implements Callback {
    final TBPublisherApi api;
    final String label;

    PixelResponseCallback(TBPublisherApi api, String label) {
        this.api = api;
        this.label = label;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        api.sendUrlToMonitor(call.request().url());
    }

    /**
     * Called when the pixel request receives a response from the server.
     *
     * @param call     Request
     * @param response server response
     * @throws IOException
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Response was received from the server
        response.close();
        api.sendUrlToMonitor(call.request().url());

        // Process response.
        if (response.isSuccessful()) {
            // The outcome is only logged at debug level. No retry or error path follows a non-2xx
            // code.
            Logger.logDebug("TBPublisherApi", label + " Pixel fired on: " + call.request().url());
        } else {
            Logger.logDebug("TBPublisherApi",
                    label + " Pixel fired on: " + call.request().url() + " returned with http code: " + response.code());
        }
    }
}
