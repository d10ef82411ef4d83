/*
 * Process-wide singleton that the app uses to attach the JavaScript integration to its WebViews.
 * Each registered WebView gets a JsWebViewBridge, stored in a map keyed by that WebView, and the
 * per-WebView calls look the bridge up there and log when it is absent. init caches the
 * advertising id, starts the monitor when the monitor app is detected, and runs integration checks
 * when verification is on. Monitor state (manager, handler, messenger and feature table) is
 * created by initSdkMonitor, used by the bridges through this instance, and torn down by clear().
 */
package com.cyratra.android.js;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.SdkMonitorManager;
import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.debug.DebugSettings;
import com.cyratra.android.integration_verifier.utility.IntegrationVerifierLog;
import com.cyratra.android.monitor.SdkFeature;
import com.cyratra.android.monitor.TBNetworkMonitoring;
import com.cyratra.android.monitor.TBSimCodeChange;
import com.cyratra.android.monitor.TBSuspendMonitor;
import com.cyratra.android.utils.AdvertisingIdHelper;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.Md5Hasher;
import com.cyratra.android.utils.MonitorAppDetector;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.SdkDetailsHelper;
import com.cyratra.android.verification.IntegrationVerifier;
import com.cyratra.android.verification.request.IntegrationVerifierRequest;
import com.cyratra.android.verification.checks.IntegrationCheckCallback;
import com.cyratra.android.verification.checks.tests.configuration.PublisherConfigurationParams;

import java.util.HashMap;
import java.util.Map;

@Keep
@SuppressWarnings({"WeakerAccess", "unused"})
public class TaboolaJs implements JsMarkerInterface {

    public static final String TAG = "TaboolaJs";

    // Static and shared by all callers; null means not yet read, and once set, getAdvertisingId
    // hands it out without another lookup.
    @Nullable
    static String sAdvertisingId;
    private static final TaboolaJs ourInstance = new TaboolaJs();

    public static final String INJECTED_OBJECT_NAME = "taboolaNative";
    public static final String PLACEMENT_TAG_DIVIDER = "##";
    // Global fallback that ItemClickRunnable uses when a bridge has no non-organic click setting
    // of its own; only setExtraProperties changes it.
    private boolean mShouldAllowNonOrganicClickOverride = false;

    // Keyed by the WebView object; registration, unregistration and each per-WebView setter go
    // through this map, so for an unregistered WebView those calls log and change nothing.
    private Map<WebView, JsWebViewBridge> mWebViewManagers = new HashMap<>();

    // Set by initSdkMonitor and cleared by clear(); only the monitor start and stop calls read it.
    private Context mApplicationContext;

    @Nullable
    private TaboolaOnClickListener mOnClickListener;

    SdkMonitorManager mSdkMonitorManager = null;
    // Created in initSdkMonitor and nulled by clear(); sendUrlToMonitor and
    // sendWebPlacementFetchContent post to it, so both rely on the monitor having been
    // initialised.
    private Handler mHandler;
    private Messenger mMonitorMessenger;
    private SparseArray<SdkFeature> mSdkFeatures;

    // Tri-state: null until initSdkMonitor runs, then true; clear() resets it to null so that a
    // later init can start the monitor again.
    private Boolean mIsSdkMonitorInstalled;
    // When non-empty, openUrlInTabsOrBrowser opens clicked URLs in this package instead of tabs or
    // the browser.
    private String mForceClickOnPackage;

    //Integration test fields
    IntegrationVerifier integrationVerifier;
    // Selects integration type 1 or 2 in the verification bundle that init builds.
    private boolean isCalledFromStdInit;

    public static TaboolaJs getInstance() {
        return ourInstance;
    }

    private TaboolaJs() {
        integrationVerifier = IntegrationVerifier.getInstance();
    }

    // The call is recorded for the verifier only when verification is enabled; an unknown WebView
    // is logged and otherwise ignored.
    public TaboolaJs unregisterWebView(@NonNull WebView webView) {
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier
                    .getTestsManager()
                    .getCallsTracker()
                    .addCall(2, "unregisterWebView");
        }

        Logger.logDebug(TAG, "unregisterWebView() ");
        JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
        if (webViewManager == null) {
            Logger.logError(TAG, "unregisterWebView: WebView is not registered");
        } else {
            // The bridge is destroyed and its render listener cleared before the mapping is
            // removed, so a render callback still in flight finds no listener.
            webViewManager.destroy();
            webViewManager.setRenderListener((OnRenderListener) null);
            mWebViewManagers.remove(webView);
        }
        return this;
    }


    @Keep
    public TaboolaJs setOnClickListener(@Nullable TaboolaOnClickListener listener) {

        // Passing null removes the listener, and ItemClickRunnable then falls back to the default
        // click handling.
        Logger.logDebug(TAG, ((listener != null) ? "setOnClickListener " : "TaboolaOnClickListener was removed"));
        mOnClickListener = listener;
        return this;
    }

    public void fetchContent(@NonNull WebView webView) {
        // The null checks run despite @NonNull; new Exception() is passed only so that the log
        // carries the caller's stack trace.
        if (webView != null && webView.getContext() != null) {
            JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
            if (webViewManager == null) {
                Logger.logErrorWithException(TAG, "fetchContent: WebView is not registered", new Exception());
            } else {
                webViewManager.fetchContent();
            }
        } else {
            Logger.logErrorWithException(TAG, "fetchContent, WebView is not attached ", new Exception());
        }
    }

    public void showProgressBar(@NonNull WebView webView) {
        if (webView != null && webView.getContext() != null) {
            JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
            if (webViewManager == null) {
                Logger.logErrorWithException(TAG, "showProgressBar: WebView is not registered", new Exception());
            } else {
                webViewManager.evaluateScript("taboolaProgressBarShow()");
            }
        } else {
            Logger.logErrorWithException(TAG, "showProgressBar, WebView is not attached ", new Exception());
        }
    }

    @Keep
    public TaboolaJs registerWebView(@NonNull WebView webView) {
        // Same as the two-argument overload with no render listener.
        registerWebView(webView, null);
        return this;
    }

    @Keep
    public TaboolaJs setLogLevel(int level) {
        // While the monitor is enabled, the level is forced to 3 and the argument is ignored.
        Logger.setLogLevel(isSdkMonitorEnabled() ? 3 : level);
        return this;
    }

    @Keep
    public TaboolaJs setExtraProperties(@NonNull Map<String, String> extraProps) {
        boolean isDebug = false;

        // Keys are matched by the lower-case hash of the property name
        for (String key : extraProps.keySet()) {
            String hashKey = Md5Hasher.md5(key).toLowerCase();
            String value = extraProps.get(key);

            // Keys that match none of the three digests are ignored; the two flag values go
            // through Boolean.parseBoolean, which gives false for null or anything other than
            // "true" in any letter case.
            switch (hashKey) {
                case "b18f6a812a51478281506648e0e6b4c8":
                    mShouldAllowNonOrganicClickOverride = Boolean.parseBoolean(value);
                    break;
                case "9c978c01eb2af8871edcfe32d9f37388":
                    mForceClickOnPackage = value;
                    break;
                case "22d6552571189ef9575a3fef2aa9b244":
                    isDebug = Boolean.parseBoolean(value);
            }
        }

        // Debug can only be switched on here; a false value does not turn it off.
        if (isDebug) {
            DebugSettings.setDebugEnabled(true);
        }


        return this;
    }

    @Keep
    public TaboolaJs setExtraProperties(@NonNull WebView webView, @NonNull Map<String, String> extraProps) {
        JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            // Properties given with a WebView go to that WebView's bridge and leave the global
            // flags untouched.
            webViewManager.applyConfig(extraProps);
        } else {
            Logger.logError(TAG, "setExtraProperties: WebView is not registered");
        }
        return this;
    }

    @Keep
    public TaboolaJs setTag(@NonNull WebView webView, String pageType) {
        // A null or empty tag is rejected before the lookup, so the bridge keeps any page type it
        // already has.
        if (TextUtils.isEmpty(pageType)) {
            Logger.logError(TAG, "setTag: was set with empty tag");
            return this;
        }
        JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.setPageType(pageType);
        } else {
            Logger.logErrorWithException(TAG, "setTag: WebView is not registered", new Exception());
        }
        return this;
    }

    @Keep
    public TaboolaJs setOnRenderListener(@NonNull WebView webView, @Nullable OnRenderListener listener) {
        JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.setRenderListener(listener);
        } else {
            Logger.logError(TAG, "setOnRenderListener: WebView is not registered");
        }
        return this;
    }

    @Keep
    public TaboolaJs setOnResizeListener(@NonNull WebView webView, @Nullable OnResizeListener listener) {
        JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
        if (webViewManager != null) {
            webViewManager.setResizeListener(listener);
        } else {
            Logger.logError(TAG, "setOnResizeListener: WebView is not registered");
        }
        return this;
    }

    public void clear() {
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getTestsManager().getCallsTracker().clearCalls(2);
            integrationVerifier.clear();
        }
        // Pending monitor tasks are dropped before the handler is discarded, so none of them runs
        // after clearing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mOnClickListener = null;
        // The monitor is stopped only if it was started; stop uses mApplicationContext, which is
        // why the context is cleared last.
        if (mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && mSdkMonitorManager != null) {
            mIsSdkMonitorInstalled = null;
            mSdkMonitorManager.stop(mApplicationContext);
            Logger.setListener(null);
            mSdkMonitorManager = null;
            mMonitorMessenger = null;
            if (mSdkFeatures != null) {
                mSdkFeatures.clear();
            }
        }
        mApplicationContext = null;
    }

    public boolean isSdkMonitorEnabled() {
        // True only after initSdkMonitor has run and while no suspend feature asks for suspension.
        return mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && !isSdkMonitorSuspended();
    }

    boolean isSdkMonitorSuspended() {
        TBSuspendMonitor suspendMonitor = getFeature(2);
        // A missing suspend feature counts as not suspended.
        return suspendMonitor != null && suspendMonitor.isShouldSuspend();
    }

    @Keep
    public TaboolaJs registerWebView(@NonNull WebView webView, @Nullable OnRenderListener listener) {
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier
                    .getTestsManager()
                    .getCallsTracker()
                    .addCall(2, "registerWebView");
        }

        if (webView != null && webView.getContext() != null) {
            // A duplicate registration keeps the first bridge, but the monitor and verification
            // steps below still run for this WebView.
            if (mWebViewManagers.containsKey(webView)) {
                Logger.logError(TAG, "registerWebView: WebView is already registered");
            } else {
                JsWebViewBridge webViewManager = new JsWebViewBridge(webView);
                webViewManager.setRenderListener(listener);
                mWebViewManagers.put(webView, webViewManager);
                webViewManager.registerWebView();
            }

            if (isSdkMonitorEnabled() && isShouldMonitorNetwork()) {
                // With monitoring on and network monitoring wanted, the WebView's client is
                // replaced. On API 19 and above, content debugging is also turned on;
                // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the
                // process.
                webView.setWebViewClient(new TaboolaWebViewClient());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            if (IntegrationVerifier.isEnabled()) {
                // Runs after registration, so the lookup in getInitDataFromWebView finds the new
                // bridge.
                getInitDataFromWebView(webView);
            }
        } else {
            Logger.logErrorWithException(TAG, "registerWebView, WebView is not attached ", new Exception());
        }
        return this;
    }

    public TaboolaJs init(@NonNull Context context) {
        return init(context, false);
    }

    public TaboolaJs init(@NonNull Context context, boolean isCalledFromStdInit) {
        Context appContext = context.getApplicationContext();
        this.isCalledFromStdInit = isCalledFromStdInit;
        // The advertising id is prefetched only when none is held in memory.
        if (sAdvertisingId == null) {
            AdvertisingIdHelper.updateCachedAdvertisingIdAsync(appContext);
        }
        // The monitor starts only when MonitorAppDetector finds the monitor app installed.
        if (MonitorAppDetector.isMonitorAppInstalled(appContext)) {
            initSdkMonitor(appContext);
        }
        if (IntegrationVerifier.isEnabled()) {
            // 1 for the standard-init path and 2 for a direct call.
            int integrationType = this.isCalledFromStdInit ? 1 : 2;
            Bundle integrationTestBundle = new Bundle();
            integrationTestBundle.putString("Sdk_version_verification_key", "2.1.2");
            integrationTestBundle.putInt("integration_verifier_key_integrationType", integrationType);
            integrationTestBundle.putStringArrayList("permissionsVerification_key_permissions_list", new RequiredPermissionsList(this));
            integrationTestBundle.putInt("integration_verifier_key_integrationType", integrationType);
            integrationVerifier
                    .verify(new IntegrationVerifierRequest(
                            context,
                            integrationTestBundle,
                            new IntegrationCheckCallback(9, 2, 3, 4, 5)));
        }
        return this;
    }

    // Runs the publisher configuration checks with a fixed integration type of 2, whatever
    // isCalledFromStdInit holds.
    final void verifyPublisherConfiguration(String pubId, String apiKey, String appName, String appType, String sourceType, String apiEndPoint) {
        Bundle testBundle = new Bundle();
        testBundle.putSerializable("publisherConfigurationTest_key_configuration_params",
                new PublisherConfigurationParams(pubId, apiKey, appName, appType, sourceType, apiEndPoint));
        testBundle.putInt("integration_verifier_key_integrationType", 2);
        integrationVerifier
                .verify(new IntegrationVerifierRequest(
                        testBundle,
                        new IntegrationCheckCallback(6, 7)
                ));
    }

    void initSdkMonitor(Context context) {
        // The context is refreshed on every call, but the manager, logger listener, handler and
        // messenger are created only on the first call after startup or after clear().
        mApplicationContext = context;
        if (mIsSdkMonitorInstalled == null) {
            mIsSdkMonitorInstalled = true;
            mSdkMonitorManager = SdkMonitorManager.getInstance(SdkDetailsHelper.getApplicationName(mApplicationContext));
            mSdkMonitorManager.start(mApplicationContext);
            Logger.setListener(mSdkMonitorManager);

            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            if (mMonitorMessenger == null) {
                mMonitorMessenger = new Messenger(new SdkFeaturesHandler());
            }
        }
        // Device data is sent with a null payload on every call, first or repeated, through the
        // messenger created above.
        if (mIsSdkMonitorInstalled) {
            mSdkMonitorManager.sendDeviceData(mMonitorMessenger, null);
        }
    }

    void getAdvertisingId(AdvertisingIdCallback cb, @NonNull Context context) {
        // Lookup order: memory, then the helper's cached value, then an asynchronous update whose
        // result reaches cb through AdvertisingIdForwarder; any non-null in-memory value is
        // delivered at once.
        if (sAdvertisingId == null) {
            String id = AdvertisingIdHelper.getCachedAdvertisingId(context);
            if (id != null) {
                sAdvertisingId = id;
                cb.onAdvertisingIdReceived(sAdvertisingId);
            } else {
                AdvertisingIdHelper.updateAdvertisingIdAsync(context, new AdvertisingIdForwarder(this, cb));
            }
        } else if (sAdvertisingId.isEmpty()) {
            cb.onAdvertisingIdReceived(sAdvertisingId);
        } else {
            cb.onAdvertisingIdReceived(sAdvertisingId);
        }
    }

    @Nullable
    String getAdvertisingIdFromMemory() {
        return sAdvertisingId;
    }

    private boolean isMissingSdkFeatures() {
        return mSdkFeatures == null || mSdkFeatures.size() == 0;
    }

    @Nullable
    <T extends SdkFeature> T getFeature(Integer feature) {
        // A missing or empty table gives null for every key.
        if (isMissingSdkFeatures()) {
            return null;
        }
        // Unchecked cast: the caller's target type decides it, so asking for the wrong feature
        // type fails with ClassCastException at the call site.
        return (T) mSdkFeatures.get(feature);
    }

    boolean isShouldMonitorNetwork() {
        TBNetworkMonitoring networkMonitoring = getFeature(4);
        // With no network feature present, network monitoring defaults to on.
        return networkMonitoring == null || networkMonitoring.isShouldMonitor();
    }

    interface AdvertisingIdCallback {
        void onAdvertisingIdReceived(String adId);
    }

    @Nullable
    TaboolaOnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public SdkMonitorManager getSdkMonitorManager() {
        return mSdkMonitorManager;
    }

    void openUrlInTabsOrBrowser(Context context, String url) {
        // A forced package set through setExtraProperties takes precedence over tabs or the
        // browser.
        if (!TextUtils.isEmpty(mForceClickOnPackage)) {
            OnClickHelper.openUrlInApp(context, url, mForceClickOnPackage);
        } else {
            OnClickHelper.openUrlInTabsOrBrowser(context, url);
        }
    }

    boolean shouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    void setSdkFeatures(SparseArray<SdkFeature> sdkFeatures) {
        mSdkFeatures = sdkFeatures;
        // The SIM code check runs after each new feature table is stored; the feature passed on is
        // null when the table lacks it.
        TBSimCodeChange feature = getFeature(5);
        SdkDetailsHelper.verifyIfNeededToChangeSimCode(feature);
    }

    void sendUrlToMonitor(long requestTimeMills, String url) {
        // Unlike the next method, this does not check that the monitor is enabled; mHandler must
        // already exist.
        mHandler.post(new MonitorUrlTask(this, requestTimeMills, url));
    }

    void sendWebPlacementFetchContent(String containerId, String requestBody, String responseBody, HashMap<String, String> urls) {
        // Nothing is posted while the monitor is off.
        if (isSdkMonitorEnabled()) {
            mHandler.post(new MonitorEventTask(this, containerId, requestBody, responseBody, urls));
        }
    }

    void reportDeviceDataToMonitor(String deviceData) {
        if (isSdkMonitorEnabled()) {
            mSdkMonitorManager.sendDeviceData(mMonitorMessenger, deviceData);
        }
    }

    public void sendFetchContentParamsToMonitor(WebView webView, String requestBody, HashMap<String, String> urls) {
        if (isSdkMonitorEnabled()) {
            // An unregistered WebView is ignored here without logging.
            JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
            if (webViewManager != null) {
                webViewManager.fetchPlacementContent(requestBody, urls);
            }
        }
    }

    // Installs an InitDataReceiver as the bridge's content callback so that the verifier gets the
    // page's init data; an unregistered WebView is only logged.
    private void getInitDataFromWebView(WebView webView) {
        JsWebViewBridge webViewManager = mWebViewManagers.get(webView);
        if (webViewManager == null) {
            IntegrationVerifierLog.log("TaboolaJs | getInitDataFromWebView | WebView is not registered.");
        } else
            webViewManager.setContentCallback(new InitDataReceiver(this, webView));
    }
}
