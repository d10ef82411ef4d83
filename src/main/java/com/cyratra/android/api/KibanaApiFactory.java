/*
 * Lazily builds one Retrofit KibanaApiService and caches it in a static field, so every getService
 * caller shares one OkHttp client with 60-second read and connect timeouts, a lenient Gson
 * converter and one base URL.
 */
package com.cyratra.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class KibanaApiFactory {
    private static KibanaApiService kibanaApiService;

    public static KibanaApiService getService() {

        if (kibanaApiService == null) {

            OkHttpClient okClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new RequestInterceptor()).build();
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder();
            // The base URL is read from the cyratra.kibana.url system property only on this first
            // build, so later changes to that property are ignored.
            builder.baseUrl(System.getProperty("cyratra.kibana.url", "https://vidanalytics.example")).client(okClient).addConverterFactory(GsonConverterFactory.create(gson));
            Retrofit retrofit = builder.build();

            kibanaApiService = retrofit.create(KibanaApiService.class);
        }

        return kibanaApiService;
    }
}
