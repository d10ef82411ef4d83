/*
 * Builds the Retrofit service used for recommendation requests and the Gson deserializers that
 * turn the server's JSON into response objects. The constructor creates an OkHttp client, with a
 * User-Agent interceptor when one can be built, and a Gson instance in which
 * RecommendationsResponseDeserializer handles TBRecommendationsResponse. That deserializer splits
 * the top-level JSON into a session string and named placements, parsing each placement's items
 * through RecommendationItemDeserializer. The item deserializer fills tracking pixels and,
 * depending on the publisher API's raw-data settings, strips some keys before copying what is left
 * into each item's extra-data map.
 */
package com.cyratra.android.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import com.cyratra.android.utils.ColorUtils;
import com.cyratra.android.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class TaboolaApiClient implements ApiMarker {

    /**
     * Used by Retrofit's converter, so every TBRecommendationsResponse body passes through the
     * custom deserializer.
     */
    private final Gson gson;
    private final OkHttpClient getOkHttpClient;
    
    private TaboolaApiService getService;

    TaboolaApiClient(String hostAppPackageName, String endPoint){
        gson = new GsonBuilder().registerTypeAdapter(TBRecommendationsResponse.class, new RecommendationsResponseDeserializer(hostAppPackageName)).create();
        getOkHttpClient = createOkHttpClient();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(getOkHttpClient);
        // Retrofit's baseUrl throws IllegalArgumentException unless endPoint parses as an HTTP URL
        // whose path ends with a slash.
        retrofitBuilder.baseUrl(endPoint);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        getService = retrofitBuilder.build().create(TaboolaApiService.class);
    }

    /**
     * Returns a client with a User-Agent interceptor when the http.agent system property is
     * non-empty, and a plain default client when it is empty or when building the intercepted
     * client fails.
     */
    @NonNull
    private static OkHttpClient createOkHttpClient() {
        try {
            // try to create OkHttp client with custom user agent interceptor
            String userAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(userAgent)) {
                // Sanitizing runs inside the try block, so an exception from it also leads to the
                // default client.
                userAgent = ColorUtils.sanitizeUserAgent(userAgent);
                
                UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(userAgent);
                return new OkHttpClient.Builder()
                    .addInterceptor(userAgentInterceptor)
                    .build();
            }
        } catch (Exception e) {
            Logger.logError("TaboolaApi", "Failed to build OkHttpClient with user agent interceptor: " + e.getLocalizedMessage());
        }
        
        // Fallback to default OkHttpClient
        return new OkHttpClient();
    }

    OkHttpClient getOkHttpClient() {
        return getOkHttpClient;
    }

    public TaboolaApiService getService() {
        return getService;
    }

    /**
     * Interceptor to add user-agent to all requests
     */
    private static class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Builder.header replaces any User-Agent already on the request instead of adding a
            // second header, so each outgoing request carries exactly this value.
            Request.Builder requestBuilder = originalRequest.newBuilder();
            
            // Add user-agent header to all requests
            requestBuilder.header("User-Agent", userAgent);
            
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    /**
     * Turns one item JSON object into a TBRecommendationItem, then builds its tracking-pixel map
     * and an extra-data map holding the item's remaining raw JSON fields.
     */
    static class RecommendationItemDeserializer implements JsonDeserializer<TBRecommendationItem> {

        private final String hostApp;
        private Gson gson;
        /**
         * Held weakly so the deserializer does not keep the publisher API alive; it is looked up
         * again by host app whenever unset or cleared.
         */
        private WeakReference<TBPublisherApi> publisherApiRef;

        RecommendationItemDeserializer(String hostApp) {
            this.hostApp=hostApp;
            // This instance fills only fields marked with Gson's @Expose annotation.
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }

        @Override
        public TBRecommendationItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
            // The item is built from the full element before any keys are removed below, so the
            // filtering affects only the extra-data map.
            TBRecommendationItem item = gson.fromJson(jsonElement, TBRecommendationItem.class);
            item.setPublisherId(hostApp);
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            if(publisherApiRef==null || publisherApiRef.get()==null){
                publisherApiRef = new WeakReference<>(TaboolaApi.getInstance(hostApp));
            }

            if (jsonObject.getAsJsonArray("pixels") != null) {
                try {
                    item.setTrackingPixelMap(new HashMap<>());
                    // Groups pixel URLs by event name: pixels a:u1, a:u2, b:u3 give a to [u1, u2]
                    // and b to [u3], where the first URL of each event seeds a PixelUrlList.
                    for (JsonElement element : jsonObject.getAsJsonArray("pixels")) {
                        TBTrackingPixel trackingPixel = gson.fromJson(element, TBTrackingPixel.class);
                        if (item.getTrackingPixelMap().containsKey(trackingPixel.getEvent())) {
                            List<String> pixelList = item.getTrackingPixelMap().get(trackingPixel.getEvent());
                            pixelList.add(trackingPixel.getUrl());
                            item.getTrackingPixelMap().put(trackingPixel.getEvent(), pixelList);
                        } else {
                            item.getTrackingPixelMap().put(trackingPixel.getEvent(), new PixelUrlList(this, trackingPixel));
                        }
                    }
                } catch (Exception e ) {
                    // A bad pixel entry stops pixel parsing but keeps the entries already added,
                    // and the item is still returned.
                    Logger.logError("TaboolaApi", "TBRecommendationItem deserialize error: " + e.getLocalizedMessage());
                }
            }

            boolean isFullDataResponseMode = publisherApiRef.get().isEnabledFullRawDataResponse();

            // Unless full raw data is enabled, the origin, url, id and pixels keys are kept out of
            // the extra data.
            if(!isFullDataResponseMode){
                Set<String> fieldsToFilter = new HashSet<>();
                fieldsToFilter.add("origin");
                fieldsToFilter.add("url");
                fieldsToFilter.add("id");
                fieldsToFilter.add("pixels");
                for (String f : fieldsToFilter){
                    jsonObject.remove(f);
                }
            }

            boolean isRawDataResponseMode = publisherApiRef.get().isEnabledRawDataResponse();

            // With neither raw mode on, description, name and branding are also dropped, and
            // thumbnail too unless the publisher overrides image loading.
            if(!isRawDataResponseMode && !isFullDataResponseMode){
                Set<String> fieldsToFilter = new HashSet<>();
                if (!publisherApiRef.get().isOverrideImageLoad()) {
                    fieldsToFilter.add("thumbnail");
                }
                fieldsToFilter.add("description");
                fieldsToFilter.add("name");
                fieldsToFilter.add("branding");
                for (String f : fieldsToFilter){
                    jsonObject.remove(f);
                }
            }
            // Values are stored as JSON text via toString, so a string value x is kept with its
            // surrounding quote marks and a nested object as its JSON form.
            HashMap<String, String> extraData = new HashMap<>();
            Set<Map.Entry<String,JsonElement>> entrySet = jsonObject.entrySet();
            for (Map.Entry<String,JsonElement> entry : entrySet ){
                extraData.put(entry.getKey(), entry.getValue().toString());
            }
            item.setExtraDataMap(extraData);

            return item;
        }
    }

    /**
     * Parses the top-level response object: a key equal to session in any letter case sets the
     * session string, and every other key is read as a placement under that name.
     */
    private static class RecommendationsResponseDeserializer implements JsonDeserializer<TBRecommendationsResponse> {

        private final String hostApp;
        private Gson gson;

        RecommendationsResponseDeserializer(String hostApp) {
            this.hostApp=hostApp;
            // Items inside placements are routed through a single RecommendationItemDeserializer
            // created with this parser.
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(TBRecommendationItem.class, new RecommendationItemDeserializer(hostApp)).create();
        }
        
        @Override
        public TBRecommendationsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException{
            Logger.logDebug("TaboolaApi", "response json : " + json);
            TBRecommendationsResponse responseData = new TBRecommendationsResponse();
            Map<String,TBPlacement> placementsMap= new HashMap<>();
            Set<Map.Entry<String, JsonElement>> jsonElementSet = json.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement>entry : jsonElementSet ) {
                if(entry.getKey().equalsIgnoreCase("session")) {
                    responseData.setSession(entry.getValue().getAsString());
                    continue;
                }
                // Each placement gets the host app as its publisher id, and each of its items gets
                // a back-reference to the placement.
                TBPlacement placement = gson.fromJson(entry.getValue(), TBPlacement.class);
                placement.setPublisherId(hostApp);
                for ( TBRecommendationItem item : placement.getItems() ) {
                    item.setPlacement(placement);
                }
                placementsMap.put(entry.getKey(), placement);
            }
            responseData.setPlacementsMap(placementsMap);
            return responseData;
        }
    }


}
