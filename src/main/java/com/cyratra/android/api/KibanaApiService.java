/*
 * Retrofit interface that POSTs a JSON event body to /putes/mobile and expects no response body.
 */
package com.cyratra.android.api;

import com.google.gson.JsonObject;

import retrofit2.Call;

interface KibanaApiService {
    @retrofit2.http.POST("/putes/mobile")
    Call<Void> sendEvent(
            @retrofit2.http.Body JsonObject body
    );
}
