package com.cyratra.android.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a request object, containing all the parameters and/or placements that a publisher is interested in in
 * order to request recommendations from the backend servers.
 * <p>The object can be set up using {@link #setQueryParameters(HashMap)},
 * {@link #addPlacementRequest(TBPlacementRequest)}, {@link #setPageUrl(String)}, {@link #setUserReferrer(String)},
 * {@link #setUserUnifiedId(String)}.
 * <p>The requests get to the backend in form of query parameters.
 */
@Keep public class TBRecommendationsRequest  implements RecommendationsRequestMarker, Parcelable {

    private static final String      TAG = "TBRecommendationsRequest";
    private static final String      QUERY_PARAMS_KEY_SOURCETYPE = "source.type";
    private static final String      QUERY_PARAMS_KEY_SOURCEURL = "source.url";

    /**
     * Reads the single Bundle written by writeToParcel, so the two keys here must match those used
     * there. The class loader is passed so the TBPlacementRequest values inside the map can be
     * restored. Field initializers run before this body, so the values read here replace the empty
     * maps. If a key is missing, that field ends up null rather than empty.
     */
    protected TBRecommendationsRequest(Parcel in) {
        Bundle bundle = in.readBundle(TBRecommendationsRequest.class.getClassLoader());
        Serializable placementRequests = bundle.getSerializable("placementRequests");
        Serializable queryParameters = bundle.getSerializable("queryParameters");

        //noinspection unchecked
        mPlacementRequests = (HashMap<String, TBPlacementRequest>) placementRequests;

        //noinspection unchecked
        mQueryParameters = (HashMap<String, String>) queryParameters;

    }

    private HashMap<String, String> mQueryParameters = new HashMap<>();
    private HashMap<String, TBPlacementRequest> mPlacementRequests = new HashMap<>();

    public static final Parcelable.Creator<TBRecommendationsRequest> CREATOR = new RecommendationsRequestCreator();

    private TBRecommendationsRequest(){}

    /**
     * @param pageUrl - the url of the calling page
     * @param sourceType - type of the request
     */
    public TBRecommendationsRequest(String pageUrl, String sourceType) {
        // source.id and source.url are set from pageUrl first, then source.type is added to the
        // same map.
        setPageUrl(pageUrl);
        setSourceType(sourceType);
    }

    /**
     * Returns everything after the authority, query string included. A page URL whose text after
     * the host is "/a/b?q=1" gives "/a/b?q=1". A URL with a bare host, or an empty or null URL,
     * gives "/". A URL with no authority is returned whole, since all of it lies after the authority.
     * The position comes from the first occurrence of the authority text.
     */
    private String extractSourceId(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return "/";
        }

        Uri uri = Uri.parse(sourceUrl);
        String authority = uri.getAuthority();
        if (authority == null) {
            return sourceUrl;
        }
        int indexAfterAuthority = sourceUrl.indexOf(authority) + authority.length();
        String path = sourceUrl.substring(indexAfterAuthority);
        if (path.isEmpty()) {
            return "/";
        }
        return path;
    }

    /**
     *
     * @param queryParameters - possible query parameters:<br/><br/>
     *                                           "source.id"<br/><br/>
     *                                           "source.type"<br/><br/>
     *                                           "source.url"<br/><br/>
     *                                           "user.unified-id"<br/><br/>
     *                                           "user.referrer"<br/><br/>
     *                                           "app.type"<br/><br/>
     *                                           "app.name"<br/><br/>
     *                                           "app.apikey"<br/><br/>
     *                                           "view.id"<br/><br/>
     *                                           "device.id"<br/><br/>
     * @return - returns an instance of TBRecommendationsRequest
     */
    private TBRecommendationsRequest setQueryParameters(HashMap<String, String> queryParameters) {
        // Keeps the map by reference without copying it. A request built in createNextBatchRequest
        // therefore shares its query map with the request it came from, and a put on either one
        // shows up in both.
        mQueryParameters = queryParameters;
        return this;
    }

    private TBRecommendationsRequest setSourceUrl(String sourceUrl) {
        mQueryParameters.put(QUERY_PARAMS_KEY_SOURCEURL, sourceUrl);
        return this;
    }

    /**
     * Adds a request for a single placement.
     *
     * @param placementRequest an instance of {@link TBPlacementRequest} containing the request's parameters
     * @return this instance TBRecommendationsRequest
     */
    public TBRecommendationsRequest addPlacementRequest(TBPlacementRequest placementRequest) {
        // Placement names are keys and must be unique; a second placement with the same name
        // throws.
        if (mPlacementRequests.containsKey(placementRequest.getName())) {
            throw new IllegalArgumentException("TBPlacementRequest with the same placementName " +
                    "already exists in this TBRecommendationsRequest");
        }

        // Ids are 1-based and follow insertion order: the first placement gets 1, the second 2,
        // and so on.
        placementRequest.setId(mPlacementRequests.size() + 1);
        mPlacementRequests.put(placementRequest.getName(), placementRequest);

        return this;
    }

    /**
     * The new request shares this request's query map. It holds exactly one placement: the named
     * one, or, if that name is absent, whichever placement the HashMap iterator returns first,
     * which is not necessarily the first one added. With no placements at all, next() throws
     * NoSuchElementException.
     */
    TBRecommendationsRequest createNextBatchRequest(String placementName) {
        TBRecommendationsRequest newRequest = new TBRecommendationsRequest();
        newRequest.setQueryParameters(mQueryParameters);

        // finds the placement request associated with 'placementName', if not found will take the first
        TBPlacementRequest placementToFilter = mPlacementRequests.get(placementName);
        if(placementToFilter == null){
            placementToFilter = mPlacementRequests.values().iterator().next();
        }

        // The same TBPlacementRequest object goes into the new request. The counter increment is
        // therefore visible through this request too, and addPlacementRequest then resets that
        // object's id to 1.
        placementToFilter.incrementBatchCounter();
        newRequest.addPlacementRequest(placementToFilter);
        return newRequest;
    }

    /**
     * Returns the query parameters of the request, together with those of all its placement requests.
     * @return - returns a HashMap of all query parameters
     */
    HashMap<String, String> generateQueryParameters() {
        // Works on a copy, so the returned map can be changed without touching this request.
        // Placement parameters are added after the request-level ones, so on a key clash the
        // placement value wins. Between placements, HashMap iteration order decides which value is
        // kept.
        HashMap<String, String> map = new HashMap<>(mQueryParameters);

        for (Map.Entry<String, TBPlacementRequest> entry : mPlacementRequests.entrySet()) {
            map.putAll(entry.getValue().generatePlacementQueryParameters());
        }

        return map;
    }

    /**
     * Returns the live map, not a copy.
     */
    HashMap<String, TBPlacementRequest> getPlacementRequests(){
        return mPlacementRequests;
    }

    /**
     *
     * @return source.type query param and null if there is none
     */
    public String getSourceType(){
        return mQueryParameters.get(QUERY_PARAMS_KEY_SOURCETYPE);
    }

    /**
     *
     * @return source.url query param and null if there is none
     */
    public String getSourceUrl(){
        return mQueryParameters.get(QUERY_PARAMS_KEY_SOURCEURL);
    }

    /**
     * Sets additional data.
     * @param additionalData - Additional data you wish to send with the request. Will be sent as the "ad"
     * query param.
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setAdditionalData(String additionalData) {
        mQueryParameters.put("ad", additionalData);
        return this;
    }

    /**
     * Sets the API key parameter.
     * @param apiKey - your API key
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setApiKey(String apiKey) {
        mQueryParameters.put("app.apikey", apiKey);
        return this;
    }

    /**
     * Sets the API param.
     * @param hashKey param that need to be set into query parameter
     * @param hashValue value that need to be set into query parameter
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setApiParam(String hashKey, String hashValue){
        // Accepts any key, so it can overwrite source.id, app.apikey or any other key set by the
        // named setters.
        mQueryParameters.put(hashKey, hashValue);
        return this;
    }

    /**
     * Sets the name of your application.
     * @param appName - the name of the application
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setAppName(String appName) {
        mQueryParameters.put("app.name", appName);
        return this;
    }

    /**
     * Sets the type of application.
     * @param appType - the application type
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setAppType(String appType) {
        mQueryParameters.put("app.type", appType);
        return this;
    }

    /**
     * Sets a unique identifier for user's device.
     * @param deviceId - the unique id of the device
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setDeviceId(String deviceId) {
        mQueryParameters.put("device.id", deviceId);
        return this;
    }

    /**
     * Sets page url.
     * Will set source.url parameter which is the url of the calling page,
     * and source.id parameter which is extracted from the page url.
     * @param pageUrl - the url of the calling page
     * @return - returns an instance of TBRecommendationsRequest
     */
    public TBRecommendationsRequest setPageUrl(String pageUrl) {
        // Both keys are rewritten on every call, so source.id always tracks the latest page URL.
        setSourceId(extractSourceId(pageUrl));
        setSourceUrl(pageUrl);
        return this;
    }

    /**
     * Sets source ID
     * @param sourceId - the source id
     * @return - returns an instance of TBRecommendationsRequest
     */
    public TBRecommendationsRequest setSourceId(String sourceId) {
        mQueryParameters.put("source.id", sourceId);
        return this;
    }

    /**
     * Sets source type
     * @param sourceType - the source type
     * @return - returns an instance of TBRecommendationsRequest
     */
    public TBRecommendationsRequest setSourceType(String sourceType) {
        mQueryParameters.put(QUERY_PARAMS_KEY_SOURCETYPE, sourceType);
        return this;
    }

    /**
     * Sets user referring page
     * @param userReferrer - represents the page that is passing user to
     * the current page
     * @return - returns an instance of TBRecommendationsRequest
     */
    public TBRecommendationsRequest setUserReferrer(String userReferrer) {
        mQueryParameters.put("user.referrer", userReferrer);
        return this;
    }

    /**
     * Sets user session
     * @param userSession - user session id
     * @return this with the additional param
     */
    TBRecommendationsRequest setUserSession(String userSession) {
        mQueryParameters.put("user.session", userSession);
        return this;
    }

    /**
     * Sets user Unified ID
     * @param userUnifiedId - the user's unified id
     * @return - returns an instance of TBRecommendationsRequest
     */
    public TBRecommendationsRequest setUserUnifiedId(String userUnifiedId) {
        mQueryParameters.put("user.unified-id", userUnifiedId);
        return this;
    }

    /**
     * Sets view ID.
     * @param viewId - the unique id for the view that performed the request
     * @return - returns an instance of TBRecommendationsRequest
     */
    TBRecommendationsRequest setViewId(String viewId) {
        mQueryParameters.put("view.id", viewId);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Everything goes into a single Bundle under fixed keys that the Parcel constructor reads
     * back.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("placementRequests", mPlacementRequests);
        bundle.putSerializable("queryParameters", mQueryParameters);

        destination.writeBundle(bundle);
    }
}
