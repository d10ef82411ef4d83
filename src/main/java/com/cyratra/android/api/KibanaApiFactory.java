package com.cyratra.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class KibanaApiFactory {
    private static KibanaApiService kibanaApiService;

    /**
     * The service is built on the first call and reused for all later ones.
     */
    public static KibanaApiService getService() {

        if (kibanaApiService == null) {

            OkHttpClient okClient = new OkHttpClient.Builder()
                    .b(60, TimeUnit.SECONDS)
                    .a(60, TimeUnit.SECONDS)
                    .b(new RequestInterceptor()).a();
            // Lenient parsing accepts JSON that strict parsing rejects, such as unquoted names.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://vidanalytics.example").a(okClient).addConverterFactory(GsonConverterFactory.create(gson));
            Retrofit retrofit = builder.a();

            kibanaApiService = retrofit.create(KibanaApiService.class);
        }

        return kibanaApiService;
    }
}
