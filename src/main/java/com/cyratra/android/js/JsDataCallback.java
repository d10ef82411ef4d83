package com.cyratra.android.js;

/**
 * Receives data as a JSON string; parsing is the implementer's job.
 */
public interface JsDataCallback {
    /**
     * Triggered once the data is available.
     * @param dataJsonString the data as a JSON string.
     */
    void onDataAvailable(final String dataJsonString);
}
