package com.cyratra.android.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyratra.android.SdkMonitorManager;
import com.cyratra.android.debug.DebugSettings;
import com.cyratra.android.monitor.TBUrlParamsChange;
import com.cyratra.android.utils.AdvertisingIdHelper;
import com.cyratra.android.utils.ClickTracker;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.Md5Hasher;
import com.cyratra.android.utils.MonitorAppDetector;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.PopupHelper;
import com.cyratra.android.utils.SdkDetailsHelper;
import com.cyratra.android.verification.IntegrationVerifier;
import com.cyratra.android.verification.checks.IntegrationCheckCallback;
import com.cyratra.android.verification.checks.tests.configuration.PublisherConfigurationParams;
import com.cyratra.android.verification.request.IntegrationVerifierRequest;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Api for fetching recommendations
 *
 */
@Keep
public class TBPublisherApi {

    private static final String HTTPS_PREFIX = "https";

    private static final String HTTP_PREFIX = "http";

    public static final String TABOOLA_HOST = System.getProperty("cyratra.host", "taboola" + ".com");

    private static final String TAG = "TBPublisherApi";

    private static final String MOBILE = "mobile";

    private static final String BASE_URL = "://api.cyratra.com/1.2/json/";

    private static final String REQUEST_ID_KEY = "req_id";

    private static final String APP_TYPE = "app.type";

    private static final String APP_APIKEY = "app.apikey";

    private static final String ITEM_TYPE = "item.type";

    private static final String ITEM_ID = "item.id";

    private static final String RESPONSE_ID = "response.id";

    private static final String RESPONSE_SESSION = "response.session";

    private static final String API_PARAMS = "mApiParams";

    private static final String USE_HTTP = "mUseHttp";

    private static final String IS_ENABLED_RAW_DATA_RESPONSE = "mIsEnabledRawDataResponse";

    /** Click event type */
    public static final String PIXEL_EVENT_CLICK = "c";

    /** Available event type */
    public static final String PIXEL_EVENT_AVAILABLE = "i";

    /** Visualized event type */
    public static final String PIXEL_EVENT_VISIBLE = "vi";

    private String apiKey;

    private static final String SHOULD_ALLOW_NON_ORGANIC_CLICK_OVERRIDE = "mShouldAllowNonOrganicClickOverride";

    private static final String PUBLISHER_ID = "PublisherId";

    private static final String API_KEY = "apiKey";

    private static final String TIMESTAMP = "timestamp";

    private static final String EVENT = "event";

    private static final String EVENT_DATA = "event.data";

    private static final String DEVICE = "device";

    private static final String MOBILE_INIT = "mobileInit";

    private static final String ADDITIONAL_DATA = "additional_data";

    @Nullable
    String mAdvertisingId = null;

    private final Object mUserSessionLock = new Object();

    private TaboolaApiClient mRetrofitClient;

    private TaboolaOnClickListener mOnClickListener;

    private Map<String, String> mApiParams;

    private Drawable mImagePlaceholderDrawable;

    private String mPublisherId;

    private boolean mOverrideImageLoad;

    private String mOverrideBaseUrl;

    private IntegrationVerifier integrationVerifier;

    TaboolaApi mTaboolaApi;

    private boolean mShouldAllowNonOrganicClickOverride = false;

    private boolean mIsEnabledRawDataResponse = false;

    private boolean mIsEnabledFullRawDataResponse = false;

    private SimpleDateFormat mDefaultSdf;

    private SimpleDateFormat mReportEventDateFormat;

    private boolean mUseHttp = false;

    private Gson mGson;

    private Handler mVisibilityMonitoringHandler = new Handler(Looper.getMainLooper());

    private Handler mUiHandler;

    private Map<String, TBRecommendationsRequest> mRequestMap = new HashMap<>();

    private int onClickIgnoreTimeMs = 300;

    private VisibilityListener mSdkEventsTestListener;

    // package-private
    TBPublisherApi() {
        createDataFormat();
        if (IntegrationVerifier.isVerifierEnabled()) {
            integrationVerifier = IntegrationVerifier.getInstance();
        }
    }

    TBPublisherApi(String publisherId) {
        this();
        mPublisherId = publisherId;
    }

    /**
     * Each call gets a fresh UUID as its req_id and is stored under it, so that
     * onSuccessfulResponse can find the originating request. The entry is removed only in
     * onSuccessfulResponse.
     */
    final void actuallyFetchRecommendations(final TBRecommendationsRequest request, final TBRecommendationRequestCallback callback) {
        String reqId = UUID.randomUUID().toString();
        mRequestMap.put(reqId, request);
        Map<String, String> params = request.generateQueryParameters();

        // When the SDK monitor watches the network, its params string is split into "k=v" pairs
        // joined by '&'. Each pair overwrites the generated query parameter with the same key. For
        // example, "a=1&b=2" sets a to 1 and b to 2.
        if (isSdkMonitorEnabled() && mTaboolaApi.isShouldMonitorNetwork()) {
            TBUrlParamsChange paramsFeature = (TBUrlParamsChange) mTaboolaApi.getFeature(3);
            if (paramsFeature != null && !TextUtils.isEmpty(paramsFeature.getParams())) {
                String[] amPagesSplit = paramsFeature.getParams().split("&");
                for (String amPage : amPagesSplit) {
                    String[] keyValue = amPage.split("=");
                    params.put(keyValue[0], keyValue[1]);
                }
            }
        }

        // This is added after the monitor overrides so the override string can never replace the
        // req_id used to match the response.
        params.put(REQUEST_ID_KEY, reqId);

        RecommendationsResponseCallback responseCallback = new RecommendationsResponseCallback(this, callback);
        mRetrofitClient.getService().fetchRecommendations(params).enqueue(responseCallback);
    }

    /**
     * Asks the server for recommendations. This is a non-blocking (asynchronous) call.
     * Once parsed, the recommendations will be passed to the {@link TBRecommendationRequestCallback} callback.
     *
     * @param recommendationsRequest the request for this call.
     * @param callback               to receive update when Taboola Server responded
     */
    public void fetchRecommendations(TBRecommendationsRequest recommendationsRequest, final TBRecommendationRequestCallback callback) {
        // This only logs when init() was not called. Execution continues either way; only a null
        // app context stops the fetch below.
        checkIsInitialize();
        final Context context = getAppContext();
        if (context == null) {
            return;
        }
        // integrationVerifier is set in the constructor only under this same check, so every use
        // stays inside it.
        if (IntegrationVerifier.isVerifierEnabled()) {

            integrationVerifier.getPublisherDetails().setPublisherId(getPublisherId());
            integrationVerifier.getReporter().getMethodCallsReporter().reportMethodCall(3, "fetchRecommendations");

            for (TBPlacementRequest placement : recommendationsRequest.getPlacementRequests().values()) {
                Bundle publisherConfigurationParams = new Bundle();
                PublisherConfigurationParams publisherConfiguration = new PublisherConfigurationParams(this.getPublisherId(), this.getApiKey(),
                                                                                                       placement.getName(), placement.getRecCount(),
                                                                                                       recommendationsRequest.getSourceType());
                publisherConfigurationParams.putSerializable("publisherConfigurationTest_key_configuration_params", publisherConfiguration);
                publisherConfigurationParams.putInt("integration_verifier_key_integrationType", 3);
                integrationVerifier.verify(new IntegrationVerifierRequest(publisherConfigurationParams, new IntegrationCheckCallback(6, 7)));

            }

            Bundle crawlingUrlTest = new Bundle();
            crawlingUrlTest.putSerializable("crawlingUrlTest_key_crawling_url", recommendationsRequest.getSourceUrl());
            crawlingUrlTest.putInt("integration_verifier_key_integrationType", 3);
            integrationVerifier.verify(new IntegrationVerifierRequest(this.getAppContext(), crawlingUrlTest, new IntegrationCheckCallback(8)));
        }

        // The stored session, a fresh viewId (current millis) and the SDK details are filled in on
        // every fetch. Any values the caller set for these are replaced.
        recommendationsRequest.setUserSession(getUserSession());
        recommendationsRequest.setAppType(MOBILE);
        recommendationsRequest.setApiKey(this.apiKey);
        recommendationsRequest.setAppName(SdkDetailsHelper.getApplicationName(context));
        recommendationsRequest.setViewId(String.valueOf(System.currentTimeMillis()));
        recommendationsRequest.setAdditionalData(SdkDetailsHelper.createSdkJsonString(context, null, "Taboola Android SDK - API"));

        // The extra api params are applied last, after the standard fields.
        if (mApiParams != null) {
            for (String key : mApiParams.keySet()) {
                recommendationsRequest.setApiParam(key, mApiParams.get(key));
            }
        }
        waitForAdvertisingIdAndFetchRecommendations(recommendationsRequest, callback, context);
    }

    private void checkIsInitialize() {
        // This covers a missing app context, or a publisher id that is null or empty.
        if (getAppContext() == null || TextUtils.isEmpty(mPublisherId)) {
            Log.e(TAG, "TaboolaApi is not properly initialized, did you forget to call init() ?", new Exception());
        }
    }

    /**
     * Both formats use UTC. The default pattern ends in a literal 'Z', so it must be formatted in
     * UTC for that suffix to hold, e.g. "...T12:00:00.000Z".
     */
    private void createDataFormat() {
        mDefaultSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        mDefaultSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        mReportEventDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        mReportEventDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * This is the request's query parameters plus the publisher id, for the SDK monitor.
     */
    final HashMap<String, String> generateMonitorDebugParams(TBRecommendationsRequest request) {
        HashMap<String, String> queryParameters = request.generateQueryParameters();
        queryParameters.put("publisher", mPublisherId);
        return queryParameters;
    }

    /**
     * Clear the necessary fields to assist garbage collection
     */
    public void clear() {
        // This drops the listeners, the client and the TaboolaApi reference. Afterwards
        // getAppContext() returns null and isInitialized() is false. Pending tasks on the UI
        // handler are removed so monitor tasks don't run after clear.
        Log.d(TAG, mPublisherId + ", clear() called ");
        mOnClickListener = null;
        mSdkEventsTestListener = null;
        mRetrofitClient = null;
        mImagePlaceholderDrawable = null;
        mOverrideImageLoad = false;
        mOverrideBaseUrl = null;
        mTaboolaApi = null;
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }

    }

    /**
     * Check if the Taboola Public Api is initialized or not
     *
     * @return true if Taboola Public Api is initialized, false otherwise
     */
    public boolean isInitialized() {
        // All three are needed: a network client, a non-empty publisher id, and an app context
        // from TaboolaApi.
        return (mRetrofitClient != null && !TextUtils.isEmpty(mPublisherId) && getAppContext() != null);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * The input is comma-separated "key=value" pairs. For example, "x=1,y=2" gives {x=1, y=2}.
     */
    private Map<String, String> getApiParams(String params) {
        Map<String, String> apiParams = new HashMap<>();
        String paramsSplit[] = params.split(",");
        for (String param : paramsSplit) {
            String[] keyValue = param.split("=");
            apiParams.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }

        return apiParams;
    }

    private String getBaseUrl(String appPublisherId) {
        StringBuilder baseUrl;
        if (TextUtils.isEmpty(mOverrideBaseUrl)) {
            baseUrl = new StringBuilder(getUrlProtocol())
                    .append(BASE_URL);
        } else {
            baseUrl = new StringBuilder(mOverrideBaseUrl);
        }
        baseUrl.append(appPublisherId).append("/");
        return baseUrl.toString();
    }

    final SdkMonitorManager getSdkMonitorManager() {
        return mTaboolaApi.getSdkMonitorManager();
    }

    private String getUrlProtocol() {
        return mUseHttp ? HTTP_PREFIX : HTTPS_PREFIX;
    }

    private String mForceClickOnPackage;

    /**
     * This reports the SDK version, the integration type and the INTERNET permission to the
     * integration verifier.
     */
    private void initVerifier(Context applicationContext, String publisherId) {

        IntegrationVerifier verifier = IntegrationVerifier.getInstance();
        verifier.getPublisherDetails().setPublisherId(publisherId);
        Bundle defaultPublisherSdkTestParams = new Bundle();
        defaultPublisherSdkTestParams.putString("Sdk_version_verification_key", "2.1.2");
        defaultPublisherSdkTestParams.putInt("integration_verifier_key_integrationType", 3);
        defaultPublisherSdkTestParams.putStringArrayList("permissionsVerification_key_permissions_list",
                                                         new ArrayList<>(Collections.singletonList("android.permission.INTERNET")));
        IntegrationCheckCallback integrationCheckCallback = new IntegrationCheckCallback(9, 2, 3, 4, 5);

        IntegrationVerifierRequest integrationVerifierRequest = new IntegrationVerifierRequest(applicationContext, defaultPublisherSdkTestParams,
                                                                                               integrationCheckCallback);
        verifier.verify(integrationVerifierRequest);
    }

    /**
     * notify client with click event when not-organic or organic and click handler was used.
     *
     * @param responseId response id
     * @param itemType   type of item
     * @param itemId     item id
     */
    private void notifyClick(String responseId, String itemType, String itemId) {
        // The click is reported to the server instead of opening the URL; see onItemClick.
        Map<String, String> params = new HashMap<>();
        params.put(RESPONSE_ID, responseId);
        params.put(RESPONSE_SESSION, getUserSession());
        params.put(APP_TYPE, MOBILE);
        params.put(APP_APIKEY, apiKey);
        params.put(ITEM_TYPE, itemType);
        params.put(ITEM_ID, itemId);
        mRetrofitClient.getService().notifyClick(params).enqueue(new ItemClickCallback(this));
    }

    /**
     * method to handle the placements which were returned from the API
     *
     * @param call     the call that was made
     * @param response the response of the call
     * @param callback the callback to pass the recommendations to
     */
    final void onSuccessfulResponse(retrofit2.Call<TBRecommendationsResponse> call, final retrofit2.Response<TBRecommendationsResponse> response, TBRecommendationRequestCallback callback) {
        // The originating request is found by the req_id query parameter added in
        // actuallyFetchRecommendations, then dropped from the map.
        String reqId = call.request().url().queryParameter(REQUEST_ID_KEY);
        TBRecommendationsRequest request = mRequestMap.get(reqId);
        mRequestMap.remove(reqId);

        TBRecommendationsResponse body = response.body();
        for (Map.Entry<String, TBPlacement> requestedPlacementEntry : body.getPlacementsMap().entrySet()) {
            TBPlacement placement = requestedPlacementEntry.getValue();
            TBPlacementRequest placementRequest = request.getPlacementRequests().get(requestedPlacementEntry.getKey());
            if (placementRequest == null) {
                // placement name doesn't match any request, fall back to the first one
                placementRequest = request.getPlacementRequests().values().iterator().next();
            }
            // The placement records whether it was requested as available. Availability pixels
            // fire here only in that case, and otherwise are left for a later
            // onPlacementAvailable.
            boolean expectedToBeAvailable = placementRequest.getAvailable();
            placement.setHasReportedAvailability(expectedToBeAvailable);
            if (expectedToBeAvailable) {
                for (TBRecommendationItem item : placement.getItems()) {
                    if (null != item.getTrackingPixelMap() && !item.getTrackingPixelMap().isEmpty()) {
                        final List<String> pixels = item.getTrackingPixelMap().get(TBPublisherApi.PIXEL_EVENT_AVAILABLE);
                        sendTrackingPixel(pixels, PIXEL_EVENT_AVAILABLE);
                    }
                }
            }

            // The next-batch request is built from the original request, keyed by the placement
            // name from the response.
            placement.setNextBatchRequest(request.createNextBatchRequest(requestedPlacementEntry.getKey()));
            placement.setName(requestedPlacementEntry.getKey());

            if (isSdkMonitorEnabled()) {
                TBPlacement tbPlacement = requestedPlacementEntry.getValue();
                mUiHandler.post(new MonitorPlacementTask(this, tbPlacement, request));
            }
        }

        //store session for future requests
        setUserSession(body.getSession());
        callback.onRecommendationsFetched(body);

    }

    private void openUrlInTabsOrBrowser(Context context, String clickUrl) {
        // When a package was set through the extra properties, clicks open in that app instead of
        // tabs or the browser.
        if (!TextUtils.isEmpty(mForceClickOnPackage)) {
            OnClickHelper.openUrlInApp(context, clickUrl, mForceClickOnPackage);
        } else {
            OnClickHelper.openUrlInTabsOrBrowser(context, clickUrl);
        }
    }

    private void reInitRetrofitClient() {

        // This is skipped while the publisher id is empty, because the base URL and the client
        // both depend on it.
        if (!TextUtils.isEmpty(mPublisherId)) {
            //need to reset client only after publisherId is set
            mRetrofitClient = new TaboolaApiClient(mPublisherId, getBaseUrl(mPublisherId));
        }
    }

    final void sendBridgeToKibana() {
        KibanaApiService kibanaService = KibanaApiFactory.getService();
        try {

            JsonObject data = new JsonObject();
            // The formats may not exist yet, so they are created on demand before formatting.
            if (mDefaultSdf == null) {
                createDataFormat();
            }
            String formattedDate = mDefaultSdf.format(new Date());
            JSONObject additionalData = SdkDetailsHelper.createSdkDetailsJSON(getAppContext(), null, "Taboola Android SDK - API");

            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(additionalData.toString()).getAsJsonObject();

            data.add(ADDITIONAL_DATA, json);
            // An empty or unknown advertising id is sent as "undefined".
            data.addProperty(DEVICE, TextUtils.isEmpty(mAdvertisingId) ? "undefined" : mAdvertisingId);
            data.addProperty(PUBLISHER_ID, mPublisherId);
            data.addProperty(API_KEY, apiKey);
            data.addProperty(TIMESTAMP, formattedDate);
            data.addProperty(EVENT, MOBILE_INIT);

            data.addProperty(SHOULD_ALLOW_NON_ORGANIC_CLICK_OVERRIDE, mShouldAllowNonOrganicClickOverride);
            data.addProperty(IS_ENABLED_RAW_DATA_RESPONSE, mIsEnabledRawDataResponse);
            data.addProperty(USE_HTTP, mUseHttp);

            Gson gson = new Gson();
            data.add(API_PARAMS, gson.toJsonTree(mApiParams));

            // The send runs synchronously. Any failure while building or sending the event is only
            // logged.
            kibanaService.sendEvent(data).execute();
        } catch (Exception e) {
            com.cyratra.android.utils.Logger.logError(TAG, "sendEventToKibana " + e.getMessage());
        }
    }

    /**
     * sending tracking pixel for <pixels> type (i, vi or c)
     *
     * @param pixels    list of pixels
     * @param eventName the event name that represents the pixel
     */
    private void sendTrackingPixel(List<String> pixels, String eventName) {
        // A null list sends nothing.
        if (pixels != null) {
            String callbackName;
            // eventName is lowercased before matching, so the PIXEL_EVENT_* constants must stay
            // lowercase. An unknown name still sends its pixels, with an empty callback name.
            switch (eventName.toLowerCase()) {
                case PIXEL_EVENT_AVAILABLE:
                    callbackName = "onPlacementAvailable";
                    break;
                case PIXEL_EVENT_VISIBLE:
                    callbackName = "onPlacementVisible";
                    break;
                case PIXEL_EVENT_CLICK:
                    callbackName = "onItemClicked";
                    break;
                default:
                    callbackName = "";
                    break;
            }
            for (String pixelUrl : pixels) {
                final okhttp3.HttpUrl trackingUrl = okhttp3.HttpUrl.parse(pixelUrl);
                // URLs that fail to produce a tracking URL are logged and skipped; the rest are
                // still sent.
                if (trackingUrl != null) {
                    OkHttpClient okHttpClient = mRetrofitClient.getOkHttpClient();
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(trackingUrl);
                    okHttpClient.newCall(requestBuilder.build()).enqueue(new PixelResponseCallback(this, callbackName));
                } else {
                    com.cyratra.android.utils.Logger.logWarning("TBPublisherApi", callbackName + " Tracking Pixel URL is invalid: " + pixelUrl);
                }
            }
        }
    }

    /**
     * Method to save the userSession in the PreferencesStore for further API calls
     *
     * @param userSession the session returned by the server
     */
    private void setUserSession(String userSession) {
        // The session and its timestamp are written together under the lock and keyed by publisher
        // id, so readers never see a half-updated pair.
        synchronized (mUserSessionLock) {
            Context appContext = getAppContext();
            com.cyratra.android.utils.PreferencesStore.setApiSession(appContext, userSession, mPublisherId);
            com.cyratra.android.utils.PreferencesStore.setApiSessionTimestamp(appContext, System.currentTimeMillis(), mPublisherId);
        }
    }

    private String getUserSession() {
        synchronized (mUserSessionLock) {
            return com.cyratra.android.utils.PreferencesStore.getApiSession(getAppContext(), mPublisherId);
        }
    }

    private void waitForAdvertisingIdAndFetchRecommendations(final TBRecommendationsRequest
                                                                     recommendationsRequest, final TBRecommendationRequestCallback callback, final Context context) {

        // null means the id has not been looked up yet. Empty means it was looked up and none is
        // available.
        if (null == mAdvertisingId) { //null when not fetched yet
            //try the cached id first
            String advertisingIdFromCache = AdvertisingIdHelper.getCachedAdvertisingId(context);
            if (advertisingIdFromCache != null) {
                mAdvertisingId = advertisingIdFromCache;
                recommendationsRequest.setDeviceId(mAdvertisingId);
                actuallyFetchRecommendations(recommendationsRequest, callback);
            } else {
                // With no cached id, the fetch continues from RecommendationsCallback once the
                // async lookup completes.
                AdvertisingIdHelper.updateAdvertisingIdAsync(context, new RecommendationsCallback(this, recommendationsRequest, callback));
            }
        } else if (mAdvertisingId.isEmpty()) {
            //no advertising id, fetch without a device id
            actuallyFetchRecommendations(recommendationsRequest, callback);
        } else {
            recommendationsRequest.setDeviceId(mAdvertisingId);
            actuallyFetchRecommendations(recommendationsRequest, callback);
        }

    }

    /**
     * retrieve app context instance
     *
     * @return the application context, or null if not initialized
     */
    Context getAppContext() {
        // This is null before init() and after clear().
        return mTaboolaApi == null ? null : mTaboolaApi.getApplicationContext();
    }

    /**
     * retrieve image placeholder
     *
     * @return the placeholder drawable
     */
    Drawable getImagePlaceholder() {
        return mImagePlaceholderDrawable;
    }

    /**
     * sets a callback listener to receive image loading failures
     *
     * @param imageLoadFailedListener The callback listener
     */
    public void setImageErrorListener(TBImageErrorListener imageLoadFailedListener) {
        checkIsInitialize();
        mTaboolaApi.setImageErrorListener(imageLoadFailedListener);
    }

    /**
     * Sets the drawable that will be shown as a placeholder if loading the image from URL fails.
     *
     * @param drawable Sets the drawable that will be shown as a placeholder if loading the image from URL fails.
     * @return reference to this Publisher Instance to enable chaining
     */
    public TBPublisherApi setImagePlaceholder(Drawable drawable) {
        checkIsInitialize();
        mImagePlaceholderDrawable = drawable;
        return this;
    }

    /**
     * Sets the log level that the SDK will display for the app
     *
     * @param logLevel the log level
     * @return reference to this Publisher Instance to enable chaining
     */
    public TBPublisherApi setLogLevel(int logLevel) {
        checkIsInitialize();
        // log level 3 is forced while the sdk monitor is on
        Logger.setLogLevel(isSdkMonitorEnabled() ? 3 : logLevel);
        return this;
    }

    /**
     * set a time span in milliseconds that an item should be ignored from previous click
     *
     * @param onClickIgnoreTimeMs time span in milliseconds
     * @return reference to this Publisher Instance to enable chaining
     */
    public TBPublisherApi setOnClickIgnoreTimeMs(int onClickIgnoreTimeMs) {
        checkIsInitialize();
        // The default is 300 ms.
        this.onClickIgnoreTimeMs = onClickIgnoreTimeMs;
        return this;
    }

    int getOnClickIgnoreTimeMs() {
        return onClickIgnoreTimeMs;
    }

    /**
     * The listener is called when a recommendation is clicked.
     *
     * @param listener - The listener to add.
     * @return reference to this Publisher Instance to enable chaining.
     */
    public TBPublisherApi setOnClickListener(TaboolaOnClickListener listener) {
        checkIsInitialize();
        this.mOnClickListener = listener;
        return this;
    }

    /**
     * get the required placement with the next batch of recommendations.
     * <p/>
     * this will be triggered with the same params from the last request.
     * Make sure you called {@link #fetchRecommendations(TBRecommendationsRequest, TBRecommendationRequestCallback)} with the same params
     * before calling this method.
     * All the data will be set in the original {@link TBRecommendationsRequest} except for the count
     *
     * @param placement - the placement to get the recommendations for
     * @param callback  - the callback to pass once the data came back from the network
     */
    public void getNextBatchForPlacement(TBPlacement placement, TBRecommendationRequestCallback callback) {
        getNextBatchForPlacement(placement, 0, callback);
    }

    /**
     * get the required placement with the next batch of recommendations.
     * <p/>
     * this will be triggered with the same params from the last request.
     * Make sure you called {@link #fetchRecommendations(TBRecommendationsRequest, TBRecommendationRequestCallback)} with the same params
     * before calling this method.
     * All the data will be set in the original {@link TBRecommendationsRequest} except for the count
     *
     * @param placement - the placement to get the recommendations for
     * @param count     - count of recommendation to fetch. If count is 0 - the same counted will be used
     *                  as we originally requested
     * @param callback  - the callback to pass once the data came back from the network
     */
    public void getNextBatchForPlacement(TBPlacement placement, int count, TBRecommendationRequestCallback callback) {
        checkIsInitialize();

        if (IntegrationVerifier.isVerifierEnabled()) {
            integrationVerifier.getReporter().getMethodCallsReporter().reportMethodCall(3, "getNextBatchForPlacement");
        }

        TBRecommendationsRequest nextRequest = placement.getNextBatchRequest();
        // The next batch reuses the stored request but picks up the latest session.
        nextRequest.setUserSession(getUserSession());
        // A count of 0 or less keeps the original rec count. A positive count is applied to the
        // first placement request only.
        if (count > 0) {
            Map.Entry<String, TBPlacementRequest> placementRequestEntry = nextRequest.getPlacementRequests().entrySet().iterator().next();
            TBPlacementRequest placementRequest = placementRequestEntry.getValue();
            placementRequest.setRecCount(count);
        }
        actuallyFetchRecommendations(nextRequest, callback);
    }

    public void handleAttributionClick() {
        handleAttributionClick(getAppContext());
    }

    public void handleAttributionClick(Context context) {

        // A null context falls back to the application context.
        if (context == null) {
            context = getAppContext();
        }

        if (context == null) {
            com.cyratra.android.utils.Logger.logError(TAG, "Attribution dialog can't be showed, Context is missing");
            return;
        }

        // The attribution URL ends with the device locale's country code.
        String url = "https://popup.cyratra.com/" + context.getResources().getConfiguration().locale.getCountry();
        boolean isPopUp = false;

        // A popup is tried only for an Activity context. A failed or skipped popup falls back to
        // tabs or the browser.
        if (context instanceof Activity) {
            isPopUp = PopupHelper.openPopup(context, url);
        }
        if (!isPopUp) {
            //no popup was opened, open the url in tabs or browser instead
            Logger.logDebug(TAG, "can't to open as popup, so opening in browser");
            openUrlInTabsOrBrowser(context, url);
        }

    }

    /**
     * Initializes the Taboola Public Api with the current publisher id.
     * <p>You have to wait for this call to be completed before calling any other method of the API</p>
     *
     * @param applicationContext the context to take the application context from
     * @param apiKey             the secret api key to be used to fetch recommendations
     * @return {@link TBPublisherApi Publisher API} reference
     */
    @MainThread
    public TBPublisherApi init(Context applicationContext, String apiKey) {
        return init(applicationContext, mPublisherId, apiKey, null);
    }

    /**
     * Initializes the Taboola Public Api with the current publisher id.
     * <p>You have to wait for this call to be completed before calling any other method of the API</p>
     *
     * @param applicationContext the context to take the application context from
     * @param apiKey             the secret api key to be used to fetch recommendations
     * @param params             extra properties, see {@link #setExtraProperties(Map)}
     * @return {@link TBPublisherApi Publisher API} reference
     */
    @MainThread
    public TBPublisherApi init(Context applicationContext, String apiKey, Map<String, String> params) {
        return init(applicationContext, mPublisherId, apiKey, params);
    }

    /**
     * Initializes the Taboola Publisher Api.
     * <p>You have to wait for this call to be completed before calling any other method of the API</p>
     *
     * @param applicationContext the context to take the application context from
     * @param applicationId      A valid Taboola Account Id
     * @param apiKey             the secret api key to be used to fetch recommendations
     * @param params             extra properties, see {@link #setExtraProperties(Map)}
     * @return {@link TBPublisherApi Publisher API} reference
     */
    @MainThread
    TBPublisherApi init(Context applicationContext, String applicationId, String apiKey, Map<String, String> params) {

        // The application context is taken so that no Activity passed in is kept.
        applicationContext = applicationContext.getApplicationContext();

        mTaboolaApi = TaboolaApi.getInstance();
        mTaboolaApi.updateApplicationContext(applicationContext);
        mTaboolaApi.createPicasso(applicationContext);

        // This runs before the publisher id is assigned, so a base URL change here rebuilds the
        // client with the previous id, or not at all if it was empty. The reInitRetrofitClient
        // call below rebuilds it with the final id and settings.
        setExtraProperties(params);
        // The "cyratra.api.url" setting overrides the base URL through the same host check.
        String baseUrlSetting = System.getProperty("cyratra.api.url");
        if (baseUrlSetting != null) {
            overrideBaseUrl(baseUrlSetting);
        }

        this.mPublisherId = applicationId;
        this.apiKey = apiKey;

        //Make sure we have AdvertisingID cached.
        if (mAdvertisingId == null) {
            // This warms the cache that waitForAdvertisingIdAndFetchRecommendations reads first.
            AdvertisingIdHelper.updateCachedAdvertisingIdAsync(applicationContext);
        }

        reInitRetrofitClient();

        //Checks if the TaboolaSdkMonitor app is installed.
        //If so, initializes the SDK Monitor.
        if (MonitorAppDetector.isMonitorAppInstalled(applicationContext)) {
            // mUiHandler is created only here, when the monitor app is installed. Every post to it
            // relies on that.
            if (mUiHandler == null) {
                mUiHandler = new Handler(Looper.getMainLooper());
            }
            mTaboolaApi.initSdkMonitor(applicationContext);
        }

        //report the init to Kibana for a random sample of inits
        if (new Random().nextInt(100) <= 5) {
            new Thread(new BridgeToKibanaTask(this)).start();
        }

        if (IntegrationVerifier.isVerifierEnabled()) {
            initVerifier(applicationContext, applicationId);
        }
        return this;
    }

    /**
     * return config params
     *
     * @return true if full raw data mode enable
     */
    boolean isEnabledFullRawDataResponse() {
        return mIsEnabledFullRawDataResponse;
    }

    /**
     * return config params
     *
     * @return true if raw data mode enable
     */
    boolean isEnabledRawDataResponse() {
        return mIsEnabledRawDataResponse;
    }

    /**
     * return config params
     *
     * @return true if image pic will be override
     */
    boolean isOverrideImageLoad() {
        return mOverrideImageLoad;
    }

    /**
     * This requires mTaboolaApi, which is set in init() or updateCurrentPublisher().
     */
    boolean isSdkMonitorEnabled() {
        return mTaboolaApi.isSdkMonitorEnabled();
    }

    /**
     * set config params with key and value
     *
     * @param params the properties, keys are matched by their md5 hash
     * @return reference to this Publisher Instance to enable chaining
     */
    public TBPublisherApi setExtraProperties(Map<String, String> params) {

        // A null or empty map changes nothing, not even the debug flag.
        if (null != params && !params.isEmpty()) {
            checkIsInitialize();
            // Debug is switched on only when the debug key is set to true. This method never
            // switches it off.
            boolean isDebugEnabled = false;

            for (String key : params.keySet()) {
                // Keys are matched by their lowercased MD5 hex digest; unknown keys are ignored.
                switch (Md5Hasher.md5(key).toLowerCase()) {
                    case "b3e9872b189d2feaec89b21d2493eb66":
                        String value = params.get(key);
                        // This replaces the whole api params map rather than merging into it.
                        mApiParams = getApiParams(value);
                        break;
                    case "b18f6a812a51478281506648e0e6b4c8":
                        mShouldAllowNonOrganicClickOverride = Boolean.parseBoolean(params.get(key));
                        break;
                    case "cdcdfc176b4ab4b3873ca2c3f8907c65":
                        overrideBaseUrl(params.get(key));
                        break;
                    case "22d6552571189ef9575a3fef2aa9b244":
                        isDebugEnabled = Boolean.parseBoolean(params.get(key));
                        break;
                    case "77560813c6a1cf1842f2c3615581024f":
                        mIsEnabledRawDataResponse = Boolean.parseBoolean(params.get(key));
                        break;
                    case "0c3e538ab65bab24cc1abb09e4e40370":
                        mIsEnabledFullRawDataResponse = Boolean.parseBoolean(params.get(key));
                        break;
                    case "ea42d4645bc3bdefb8a8cf85b1c27c5f":
                        mUseHttp = Boolean.parseBoolean(params.get(key));
                        break;
                    case "dc62a72a1585c8118174b5d0783564c2":
                        mOverrideImageLoad = Boolean.parseBoolean(params.get(key));
                        break;
                    case "9c978c01eb2af8871edcfe32d9f37388":
                        mForceClickOnPackage = params.get(key);
                        break;

                    default:
                        break;
                }
            }
            if (isDebugEnabled) {
                DebugSettings.setDebugEnabled(true);
            }
        }
        return this;
    }

    private void overrideBaseUrl(String newUrl) {
        String oldUrl = mOverrideBaseUrl;
        // An unchanged value is skipped, which avoids rebuilding the client.
        if (!TextUtils.equals(newUrl, oldUrl)) {
            try {
                URI uri = new URI(newUrl);
                String host = uri.getHost();
                // Only TABOOLA_HOST (the "cyratra.host" setting) or one of its subdomains is
                // accepted. Any other host clears the override, and the client is rebuilt with
                // the default URL.
                if (host.equals(TABOOLA_HOST) || host.endsWith("." + TABOOLA_HOST)) {
                    mOverrideBaseUrl = newUrl;
                } else {
                    mOverrideBaseUrl = null;
                }
                reInitRetrofitClient();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                mOverrideBaseUrl = null;
            }
        }
    }

    Handler getVisibilityMonitoringHandler() {
        return mVisibilityMonitoringHandler;
    }

    /**
     * The pre-click call and the click pixels fire on every click, before the listener is asked.
     */
    void onItemClick(Context context, String placementName, String itemResponseId, String itemId, String clickUrl,
                     boolean isOrganic, String itemType, List<String> clickPixels) {
        // trigger SDK Monitor intent
        if (isSdkMonitorEnabled()) {
            mUiHandler.post(new SdkMonitorTask(this, itemResponseId));
        }

        ClickTracker.performPreClickCallAsync(context.getApplicationContext(), mPublisherId, clickUrl, "Taboola Android SDK - API");
        //Fire CLICK Tracking Pixel
        sendTrackingPixel(clickPixels, PIXEL_EVENT_CLICK);
        boolean isOptionalOpenUrl = true;
        if (mOnClickListener != null) {
            isOptionalOpenUrl = mOnClickListener.onItemClick(placementName, itemId, clickUrl, isOrganic);
        }

        // The URL opens when there is no listener or the listener returns true. A false return
        // replaces opening with notifyClick, but only for organic items or when the non-organic
        // override is allowed. Otherwise the URL opens anyway.
        if (isOptionalOpenUrl) {
            openUrlInTabsOrBrowser(context, clickUrl);
        } else if (isOrganic || mShouldAllowNonOrganicClickOverride) {
            notifyClick(itemResponseId, itemType, itemId);
        } else {
            Logger.logDebug(TAG, "onItemClick: Performing default click action even though click handler returned “false”." +
                    "Can only override default click action for organic items");
            openUrlInTabsOrBrowser(context, clickUrl);
        }
    }

    /**
     * callback to indicate the given placement available for viewing
     *
     * @param responseId the response id
     * @param placement  the placement
     */
    void onPlacementAvailable(String responseId, TBPlacement placement) {
        // The test listener is notified before the server call.
        if (mSdkEventsTestListener != null) {
            //test listener
            mSdkEventsTestListener.onHidden();
        }

        Map<String, String> map = new HashMap<>();
        map.put(RESPONSE_ID, responseId);
        map.put(RESPONSE_SESSION, getUserSession());
        map.put(APP_TYPE, MOBILE);
        map.put(APP_APIKEY, apiKey);
        // This reports availability to the server, then fires each item's available pixels.
        mRetrofitClient.getService().notifyAvailable(map).enqueue(new PlacementNotifyCallback(this));

        //fire IMPRESSION or TRACKING PIXEL
        for (TBRecommendationItem item : placement.getItems()) {

            if (null != item.getTrackingPixelMap() && !item.getTrackingPixelMap().isEmpty()) {
                final List<String> pixels = item.getTrackingPixelMap().get(TBPublisherApi.PIXEL_EVENT_AVAILABLE);
                sendTrackingPixel(pixels, PIXEL_EVENT_AVAILABLE);
            }
        }
    }

    /**
     * callback to indicate the given placement is visible
     *
     * @param responseId the response id
     * @param placement  the placement
     */
    void onPlacementVisible(String responseId, TBPlacement placement) {
        if (mSdkEventsTestListener != null) {
            //test listener
            mSdkEventsTestListener.onVisible();
        }

        Map<String, String> map = new HashMap<>();
        map.put(RESPONSE_ID, responseId);
        map.put(RESPONSE_SESSION, getUserSession());
        map.put(APP_TYPE, MOBILE);
        map.put(APP_APIKEY, apiKey);
        // This reports visibility to the server, then fires each item's visible pixels.
        mRetrofitClient.getService().notifyVisible(map).enqueue(new PlacementVisibleCallback(this));

        //fire VIEWABLE TRACKING PIXEL
        for (TBRecommendationItem item : placement.getItems()) {

            if (null != item.getTrackingPixelMap() && !item.getTrackingPixelMap().isEmpty()) {
                final List<String> pixels = item.getTrackingPixelMap().get(TBPublisherApi.PIXEL_EVENT_VISIBLE);
                sendTrackingPixel(pixels, PIXEL_EVENT_VISIBLE);
            }
        }
    }

    void reportClientEvent(final String type, Map<String, String> data, String password, String responseId) {

        // The event is sent only when the MD5 of the password matches the expected digest.
        // Otherwise it is logged and dropped.
        String md5Password = Md5Hasher.md5(password);

        boolean isEquals = md5Password.toLowerCase().equalsIgnoreCase("94f2f9f3c0e9c1cc1684b4cceb1e6e05");

        if (!isEquals) {
            com.cyratra.android.utils.Logger.logError(TAG, "reportEvent wrong password");
            return;
        }

        if (TextUtils.isEmpty(type)) {
            com.cyratra.android.utils.Logger.logError(TAG, "reportEvent missing type param ");
            return;
        }

        // This writes into the caller's map, so "eventType" stays in it after the call.
        data.put("eventType", type);

        if (mGson == null) {
            mGson = new Gson();
        }
        String dataString = mGson.toJson(data);

        Logger.logDebug(TAG, "reportEvent() called with: type = [" + type + "], data = [" + dataString + "], responseId = [" + responseId + "]");

        Map<String, String> map = new HashMap<>();
        map.put(RESPONSE_ID, responseId);
        map.put(RESPONSE_SESSION, getUserSession());
        map.put(APP_TYPE, MOBILE);
        map.put(APP_APIKEY, apiKey);
        map.put(EVENT_DATA, dataString);
        mRetrofitClient.getService().notifyClientEvent(map).enqueue(new ReportEventCallback(this));
    }

    /**
     * This posts to mUiHandler, which exists only when init found the monitor app.
     */
    public void sendApiAvailable(String placementName) {
        mUiHandler.post(new SdkMonitorStopTask(this, placementName));
    }

    public void sendApiVisible(String placementName) {
        mUiHandler.post(new SdkMonitorSendTask(this, placementName));
    }

    /**
     * used for pixel fired
     *
     * @param url - the url to send to monitor
     */
    void sendUrlToMonitor(okhttp3.HttpUrl url) {
        // Pixel URLs reach the monitor only when it is enabled and watching the network.
        if (isSdkMonitorEnabled() && mTaboolaApi.isShouldMonitorNetwork()) {
            mUiHandler.post(new PixelFireTask(this, url));
        }
    }

    void setSdkEventsTestListener(VisibilityListener testListener) {
        this.mSdkEventsTestListener = testListener;
    }

    void updateCurrentPublisher(Map<String, String> params) {
        // The singleton is obtained first so setExtraProperties can read the app context.
        if (null == mTaboolaApi) {
            mTaboolaApi = TaboolaApi.getInstance();
        }

        setExtraProperties(params);
    }
}
