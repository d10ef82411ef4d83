package com.cyratra.android.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.cyratra.android.SdkMonitorManager;
import com.cyratra.android.verification.IntegrationVerifier;
import com.cyratra.android.monitor.SdkFeature;
import com.cyratra.android.monitor.TBNetworkMonitoring;
import com.cyratra.android.monitor.TBSimCodeChange;
import com.cyratra.android.monitor.TBSuspendMonitor;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MonitorAppDetector;
import com.cyratra.android.utils.SdkDetailsHelper;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point to the library functionality, holding a default TBPublisherApi and one TBPublisherApi per publisher.
 */
@Keep
public class TaboolaApi implements EmptyApiMarkerTwo{

    public static final String TAG = "TaboolaApi";
    @SuppressWarnings("FieldCanBeLocal")
    private Context mApplicationContext;
    private Map<String, TBPublisherApi> mTBPublisherApiMap = new HashMap<>();

    private Picasso mPicasso;
    private SparseArray<SdkFeature> mSdkFeatures;

    // Monitor related fields
    private SdkMonitorManager mSdkMonitorManager = null;
    private Messenger mMonitorMessenger;
    private Handler mHandler;
    private Boolean mIsSdkMonitorInstalled;

    // default TBPublisherApi
    private TBPublisherApi mDefaultTBPublisherApi = new TBPublisherApi();

    /**
     * Use this callback to handle image loading errors
     * @param errorListener
     */
    public void setImageErrorListener(@Nullable TBImageErrorListener errorListener) {
        this.mTBImageErrorListener = errorListener;
    }
    TBImageErrorListener mTBImageErrorListener;

    /**
     * The holder class is initialized on the first getInstance() call, and JVM class
     * initialization guarantees exactly one instance.
     */
    private static class InstanceHolder {
        static final TaboolaApi instance = new TaboolaApi();
    }

    public static TaboolaApi getInstance() {
        return InstanceHolder.instance;
    }

    private TaboolaApi() {
    }

    private void addTBPublisherApiToMap(String publisherId, TBPublisherApi TBPublisherApi) {
        // Writes through the singleton rather than this. Because the constructor is private, both
        // refer to the same object.
        TaboolaApi.getInstance().mTBPublisherApiMap.put(publisherId, TBPublisherApi);
    }

    /**
     *
     * @return singleton TBPublisherApi with specific publisherId in mTBPublisherApiMap
     *         if the requested publisherId do not exist ,add it to the mTBPublisherApiMap
     */
    public static TBPublisherApi getInstance(String publisherId) {
        // On a miss, this creates and caches an uninitialized TBPublisherApi. It does not become
        // the default used by the instance methods.
        TaboolaApi taboolaApi = TaboolaApi.getInstance();
        TBPublisherApi tbPublisherApi = taboolaApi.mTBPublisherApiMap.get(publisherId);
        if (tbPublisherApi == null) {
            tbPublisherApi = new TBPublisherApi(publisherId);
            taboolaApi.addTBPublisherApiToMap(publisherId, tbPublisherApi);
        }
        return tbPublisherApi;
    }

    /**
     * Initializes the API for the given publisher. Should be called on the main thread.
     *
     * @param applicationContext - the context of the application.
     * @param publisherId - the publisher ID
     * @param apiKey - the API key
     * @param extraProperties - extra properties of the publisher
     * @return - TaboolaApi object. For convenient chaining.
     */
    @MainThread
    public TaboolaApi init(@NonNull final Context applicationContext,
                           @NonNull final String publisherId,
                           @NonNull final String apiKey,
                           @Nullable final Map<String, String> extraProperties) {

        // Only the first context is kept. Later ones are ignored until clear() resets it.
        updateApplicationContext(applicationContext);
        TBPublisherApi TBPublisherApi = mTBPublisherApiMap.get(publisherId);

        // A new or uninitialized publisher is replaced by a fresh TBPublisherApi, which also
        // becomes the default. Anyone still holding the object returned earlier by
        // getInstance(publisherId) keeps the old one. An already initialized publisher only gets
        // its extra properties updated, and the default is not switched to it.
        if (TBPublisherApi == null || !TBPublisherApi.isInitialized()) {
            createTBPublisherApiAndInit(applicationContext, publisherId, apiKey, extraProperties);
        } else {
            TBPublisherApi.updateCurrentPublisher(extraProperties);

        }

        return this;
    }

    /**
     * Initializes the API for the given publisher, without extra properties. Should be called on the main thread.
     *
     * @param applicationContext - the context of the application.
     * @param publisherId - the publisher ID
     * @param apiKey - the API key
     * @return - TaboolaApi object. For convenient chaining.
     */
    @MainThread
    public TaboolaApi init(@NonNull final Context applicationContext,
                           @NonNull final String publisherId,
                           @NonNull final String apiKey) {

        return init(applicationContext, publisherId, apiKey, null);
    }


    @MainThread
    public TaboolaApi createTBPublisherApiAndInit(@NonNull final Context applicationContext,
                           @NonNull final String publisherId,
                           @NonNull final String apiKey,
                           @Nullable final Map<String, String> extraProperties) {

        // Replaces both the default and any map entry for this publisherId.
        mDefaultTBPublisherApi = new TBPublisherApi(publisherId);
        mDefaultTBPublisherApi.init(applicationContext, apiKey, extraProperties);
        mTBPublisherApiMap.put(publisherId, mDefaultTBPublisherApi);
        return this;
    }


    /**
     * This method should be used in order to perform a recommendations api call.
     *
     * @param recommendationsRequest the request object describing all of the call parameters
     * @param callback the callback to be invoked on success or failure
     */
    public void fetchRecommendations(TBRecommendationsRequest recommendationsRequest, TBRecommendationRequestCallback callback) {

        // This and the other delegating methods need the default publisher. clear() sets it to
        // null, so they throw NullPointerException until init runs again.
        mDefaultTBPublisherApi.fetchRecommendations(recommendationsRequest, callback);
    }

    /**
     * This method retrieves the next batch of complimentary recommendations for the selected placement.
     *
     * @param placement the placement object to get the complimentary items for
     * @param countItems the amount of recommended items to fetch.
     * @param callback the callback to be invoked on response
     */
    public void getNextBatchForPlacement(final TBPlacement placement, final int countItems, final TBRecommendationRequestCallback callback) {

        mDefaultTBPublisherApi.getNextBatchForPlacement(placement, countItems, callback);
    }

    /**
     * This method retrieves the next batch of complimentary recommendations for the selected placement.
     *
     * @param placement the placement object to get the complimentary items for
     * @param callback the callback to be invoked on response
     */
    public void getNextBatchForPlacement(final TBPlacement placement, final TBRecommendationRequestCallback callback) {

        mDefaultTBPublisherApi.getNextBatchForPlacement(placement, callback);
    }

    /**
     *
     * @param taboolaOnClickListener set custom {@link TaboolaOnClickListener} if needed
     * @return TaboolaApi instance
     */
    public TaboolaApi setOnClickListener(TaboolaOnClickListener taboolaOnClickListener) {

        mDefaultTBPublisherApi.setOnClickListener(taboolaOnClickListener);
        return TaboolaApi.this;
    }

    /**
     * Set the minimum time (in milliseconds) between two click events that must pass in order for the 2nd event to be processed.
     *
     * @param onClickIgnoreTimeMs the time the sdk will wait between every to click actions
     * @return TaboolaApi instance
     */
    public TaboolaApi setOnClickIgnoreTimeMs(int onClickIgnoreTimeMs) {

        mDefaultTBPublisherApi.setOnClickIgnoreTimeMs(onClickIgnoreTimeMs);
        return TaboolaApi.this;
    }

    /**
     * Set the log level
     * @param logLevel a Log level value, taken from [android.util.Log]
     * @return TaboolaApi instance
     */
    public TaboolaApi setLogLevel(int logLevel)
    {
        mDefaultTBPublisherApi.setLogLevel(logLevel);
        return TaboolaApi.this;
    }

    /**
     * Sets the image placeholder
     *
     * @param imagePlaceholder the placeholder image
     * @return TaboolaApi instance
     */
    public TaboolaApi setImagePlaceholder(Drawable imagePlaceholder) {
        mDefaultTBPublisherApi.setImagePlaceholder(imagePlaceholder);
        return TaboolaApi.this;
    }

    /**
     *  Sets extra properties after SDK initialization is called.
     *
     * @param extraProperties additional query parameters which will be sent to the backend
     * @return the default TBPublisherApi
     */
    public TBPublisherApi setExtraProperties(Map<String,String> extraProperties) {
       return mDefaultTBPublisherApi.setExtraProperties(extraProperties);
    }

    /**
     * This method checks if the TaboolaApi instance has been initialized with the necessary configuration
     * @return {@code boolean} value of whether the TaboolaApi is initialized or not.
     */
    public boolean isInitialized() {
        return mApplicationContext != null && mDefaultTBPublisherApi != null && mDefaultTBPublisherApi.isInitialized();
    }

    /**
     * Clears the TaboolaApi singleton.
     */
    public void clear() {

        // Order matters. Publishers are cleared before the map is emptied. The monitor is unbound
        // while mApplicationContext is still set, and that context is nulled last. mPicasso is not
        // cleared, so the image loader outlives clear().
        Log.d(TAG, "clear() called");
        if (IntegrationVerifier.isRunning()) {
            IntegrationVerifier.getInstance().getEventManager().getSender().sendEvent(3);
            IntegrationVerifier.getInstance().clear();
        }

        mTBImageErrorListener = null;

        // clear the different publishers.
        for (TBPublisherApi publisherApi : mTBPublisherApiMap.values()) {
            if (publisherApi != null) {
                publisherApi.clear();
            }
        }
        mTBPublisherApiMap.clear();
        mDefaultTBPublisherApi = null;

        // Resetting the flag to null makes the next initSdkMonitor detect the monitor app again.
        // If the app was found missing, the flag stays false and no new detection happens.
        if (mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && mSdkMonitorManager != null) {
            mIsSdkMonitorInstalled = null;
            mSdkMonitorManager.unbind(mApplicationContext);
            Logger.setListener(null);
            mSdkMonitorManager = null;
            mMonitorMessenger = null;
            if (mSdkFeatures != null) {
                mSdkFeatures.clear();
            }
        }
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mApplicationContext = null;
    }


    /**
     * Built only once. Later calls, and any different context they pass, are ignored.
     */
    void createPicasso(Context applicationContext) {
        if (mPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(applicationContext);
            builder.listener(new ImageLoadErrorCallback(this));
            mPicasso = builder.build();
        }
    }

    private boolean isMissingSdkFeatures() {
        return mSdkFeatures == null || mSdkFeatures.size() == 0;
    }

    /**
     * Returns null when no features are set or the key is absent. The unchecked cast means a
     * stored feature of the wrong type only fails with ClassCastException where the caller assigns
     * it.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    <T extends SdkFeature> T getFeature(Integer featureType) {
        if (isMissingSdkFeatures()) {
            return null;
        }
        return (T) mSdkFeatures.get(featureType);
    }

    void setSdkFeatures(SparseArray<SdkFeature> sdkFeatures) {
        mSdkFeatures = sdkFeatures;
        // The lookup runs after the array is stored, so it reads the features just set.
        SdkDetailsHelper.verifyIfNeededToChangeSimCode((TBSimCodeChange)getFeature(5));
    }

    void initSdkMonitor(Context appContext) {
        // Detection runs once. After that the flag is non-null until clear() resets it.
        if (mIsSdkMonitorInstalled == null) {

            mIsSdkMonitorInstalled = MonitorAppDetector.isMonitorAppInstalled(appContext);
            if (mIsSdkMonitorInstalled) {
                mSdkMonitorManager = SdkMonitorManager.create(SdkDetailsHelper.getApplicationName(appContext));
                mSdkMonitorManager.bind(appContext);
                Logger.setListener(mSdkMonitorManager);
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                if (mMonitorMessenger == null) {
                    mMonitorMessenger = new Messenger(new MonitorFeatureHandler());
                }
            }
        }
        // Unboxing is safe here because the block above has already set the flag. Details are sent
        // on every call, not just the first.
        if (mIsSdkMonitorInstalled) {
            String simDetailsJson = SdkDetailsHelper.createSdkJsonString(appContext, null, "Example Android SDK - API");
            mSdkMonitorManager.sendSdkDetails(mMonitorMessenger, simDetailsJson);
        }
    }

    Boolean isSdkMonitorEnabled() {
        // Null-safe: before detection this is false. A missing suspend feature means the monitor
        // is not suspended.
        return mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && !isSdkMonitorSuspended();
    }

    boolean isSdkMonitorSuspended() {
        TBSuspendMonitor callbackFeature = (TBSuspendMonitor) getFeature(2);
        return callbackFeature != null && callbackFeature.isShouldSuspend();
    }

    boolean isShouldMonitorNetwork() {
        TBNetworkMonitoring networkMonitorFeature = (TBNetworkMonitoring) getFeature(4);
        // If the feature is absent, network monitoring defaults to on.
        return networkMonitorFeature == null || networkMonitorFeature.isShouldMonitor();
    }

    SdkMonitorManager getSdkMonitorManager() {
        return mSdkMonitorManager;
    }

    void updateApplicationContext(Context context) {
        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();
        }
    }

    Context getApplicationContext() {
        return mApplicationContext;
    }

    Picasso getPicasso() {
        return mPicasso;
    }

    void setSdkEventsTestListener (VisibilityListener sdkEventsTestListener) {
        mDefaultTBPublisherApi.setSdkEventsTestListener(sdkEventsTestListener);
    }

    void sendUrlToMonitor(long callStartTimeMillis, String url) {
        // Uses mSdkMonitorManager without a null check. It is set only when the monitor app was
        // detected.
        mSdkMonitorManager.sendUrl(callStartTimeMillis, url);
    }

    void sendUrlToMonitor(okhttp3.HttpUrl httpUrl) {
        String urlString = null;
        try {
            // The URL is percent-decoded before sending. Any exception from decoding or sending is
            // logged and not rethrown.
            urlString = URLDecoder.decode(httpUrl.toString(), "UTF-8");
            sendUrlToMonitor(new Date().getTime(), urlString);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    public void handleAttributionClick(@Nullable Context context) {
        mDefaultTBPublisherApi.handleAttributionClick(context);
    }

    public void handleAttributionClick() {
        mDefaultTBPublisherApi.handleAttributionClick();
    }

}
