package com.cyratra.android.api;

import com.cyratra.android.utils.AdvertisingIdHelper;

/**
 * Bridges the advertising-id lookup to the recommendations fetch. Whichever outcome arrives, it
 * stores an id on the api and then calls actuallyFetchRecommendations with the saved request and
 * callback.
 */
class RecommendationsCallback implements AdvertisingIdHelper.AdvertisingIdCallback {

    final TBPublisherApi api;
    final TBRecommendationsRequest request;
    final TBRecommendationRequestCallback callback;

    RecommendationsCallback(TBPublisherApi api, TBRecommendationsRequest request, TBRecommendationRequestCallback callback) {
        this.api = api;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onAdvertisingIdReady(String advertisingId) {
        api.mAdvertisingId = advertisingId;
        // Only a real id is copied onto the request as its device id.
        request.setDeviceId(api.mAdvertisingId);
        api.actuallyFetchRecommendations(request, callback);
    }

    @Override
    public void onUnavailable() {
        // Without an id, an empty string is stored on the api and the request's device id is left
        // unchanged.
        api.mAdvertisingId = "";
        api.actuallyFetchRecommendations(request, callback);
    }
}
