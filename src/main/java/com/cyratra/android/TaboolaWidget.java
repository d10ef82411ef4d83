/*
 * Hosts recommendation content in a WebView subclass. Publisher, mode, placement, page type and
 * page URL come from chained setters or XML attributes. fetchContent then either loads a hosted
 * page with those values in its URL or fills a bundled HTML template and loads it locally. The
 * TaboolaJs singleton is told about the widget at construction and calls back for rendering,
 * resizing and item clicks, and resizeWidget clamps the view height against a shared GPU limit and
 * twice the screen height. Each load reports its outcome once, to listeners and to a local
 * broadcast. Attaching and detaching bind and unbind the custom tabs service used for opening
 * links, and clearDependencies releases listeners and registrations.
 */
package com.cyratra.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyratra.android.R;
import com.cyratra.android.debug.DebugSettings;
import com.cyratra.android.verification.IntegrationVerifier;
import com.cyratra.android.verification.request.IntegrationVerifierRequest;
import com.cyratra.android.verification.checks.IntegrationCheckCallback;
import com.cyratra.android.verification.checks.tests.configuration.PublisherConfigurationParams;
import com.cyratra.android.js.TaboolaJs;
import com.cyratra.android.listeners.MediationEventListener;
import com.cyratra.android.listeners.TaboolaDetectAdEventsListener;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.cyratra.android.utils.ColorUtils;
import com.cyratra.android.utils.HtmlTemplateReader;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.Md5Hasher;
import com.cyratra.android.utils.OnClickHelper;
import com.cyratra.android.utils.SdkDetailsHelper;
import com.cyratra.android.utils.TaboolaSerializable;
import com.cyratra.android.utils.commands.PageCommands;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import static com.cyratra.android.utils.Logger.logDebug;
import static com.cyratra.android.utils.Logger.logError;
import static com.cyratra.android.utils.Logger.logVerbose;
import static com.cyratra.android.utils.Logger.logWarning;

/**
 * This is the SDK's main class allowing the user to display recommendation items either on the home screen or within
 * panels in an article page. Commonly defined as a window that provides a certain amount of space in which resources
 * can be displayed (eg. panel items), clicked, or navigated into a different URL.
 */
@Keep
public class TaboolaWidget extends BaseTaboolaWebView {

    /**
     * Package-visible tag used by every log call in this class.
     */
    static final String TAG = TaboolaWidget.class.getSimpleName();
    /**
     * Asset read by HtmlTemplateReader for offline loads; its placeholders must match the twelve
     * arguments passed to String.format in loadWebView.
     */
    private static final String HTML_TEMPLATE_FILE_NAME = "template.html";
    /**
     * Browser package that bindCustomTabsService connects to; a bind exception is only logged.
     */
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Required request parameters: hasMinimalAttributes demands non-empty mode, publisher,
     * placement, page URL and page type, and setDefValues starts each of them as an empty string.
     */
    private String mMode;
    private String mPublisher;
    private String mPlacement;
    private String mPageType;
    private String mPageId;
    private String mPageUrl;
    /**
     * mTargetType defaults to "mix" and mPageId to "auto"; both are sent with each load but
     * neither is required.
     */
    private String mTargetType;
    /**
     * Hex string produced by ColorUtils; stays null until a color other than -1 is set, and only
     * the hosted-page load appends it, as pcolor.
     */
    private String mProgressBarColor;
    /**
     * Filled by fetchContent through setViewId while still null, so a widget keeps the same ID
     * across refreshes unless setViewId is called again.
     */
    private String mViewID;
    private String mFramework;
    private String mWidgetStyle;

    /**
     * Extra key/value commands gathered by pushCommands and setExtraProperties; their string form
     * is sent as placementextra or passed as a template argument.
     */
    private PageCommands mOptionalPageCommands;
    /**
     * Twice the display height in pixels, set once at construction; for example, a 1920 px display
     * gives 3840.
     */
    private int mScreenMaxHeight;
    /**
     * Set lazily by the first resizeWidget after the GPU limit is known, to the smaller of that
     * limit and mScreenMaxHeight; 0 means not computed yet.
     */
    private int mWidgetMaxHeight;
    // gpu max safe size is same for all widget instances
    static int sMaxWidgetSizeGpu;

    private TaboolaEventListener mEventListener;
    private MediationEventListener mMediationEventListener;

    /**
     * These three flags start as false, true and true in setDefValues. XML attributes and setters
     * may change them, and resizeWidget turns scrolling on when content is cut.
     */
    private boolean mIsScrollEnabled;
    private boolean mIsItemClickEnabled;
    private boolean mIsAutoResizeHeight;

    /**
     * Created lazily by startInvalidationOnScrollEvents, on the looper of the thread that calls
     * it.
     */
    Handler mInvalidationHandler;
    /**
     * A single listener instance is kept, so repeated startInvalidationOnScrollEvents calls can
     * remove it before adding it again.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private ScrollChangedListenerImpl mScrollChangedListenerImpl;

    /**
     * Connected custom tabs client. While it is null, getSession returns null and drops any cached
     * session; unbindCustomTabsService resets all three custom tab fields.
     */
    CustomTabsClient mCustomTabsClient = null;
    private CustomTabsSession mCustomTabsSession = null;
    private CustomTabsServiceConnection mCustomTabsServiceConnection = null;

    /**
     * Latch that lets dispatchLoadSuccessful and dispatchLoadFailed report at most once; it is
     * reset to false before each load.
     */
    private boolean mHasDispatchedLoadEvent = false;

    /**
     * Set from extra properties and sent to TaboolaJs as the allowNonOrganicClickOverride extra on
     * each fetchContent.
     */
    private boolean mShouldAllowNonOrganicClickOverride = false;
    private TaboolaDetectAdEventsListener mTaboolaDetectAdEventsListener;
    @Nullable
    private String mMediatedVia;

    /**
     * Registered on the scroll parent the first time the widget attaches with one. While it is
     * present, mShouldKeepDependencies is true, so the widget's own detach leaves its dependencies
     * in place.
     */
    private AttachStateListener mOnAttachStateChangeListener;
    private boolean mShouldKeepDependencies = false;
    private IntegrationVerifier integrationVerifier;
    /**
     * Set when a custom tab is launched, so a second click cannot open another; cleared when the
     * window becomes visible again.
     */
    private boolean isChromeTabLaunched = false;
    /**
     * Computed once at construction. A non-Activity context forces the native browser and adds
     * FLAG_ACTIVITY_NEW_TASK to its intent.
     */
    private boolean isContextActivity = false;
    private boolean isCustomTabsSupported = false;
    /**
     * True only on pre-KitKat devices, where a software layer is used; resizeWidget checks it
     * against the drawing cache limit at most once.
     */
    private boolean shouldCheckCacheSize = false;
    boolean shouldIgnoreScrollEvents = false;

    /**
     * Programmatic construction: there are no XML attributes, so every value comes from
     * setDefValues until setters are called.
     */
    public TaboolaWidget(Context context) {
        super(context);
        initWidgetSettings();
    }

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initWidgetSettings must run first, because it sets the defaults that parseXmlAttributes
        // uses as fallbacks. Running it afterwards would overwrite the parsed values.
        initWidgetSettings();
        parseXmlAttributes(context, attrs);
        Logger.logDebug(TAG, "initialized basic components");
    }

    public TaboolaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidgetSettings();
        parseXmlAttributes(context, attrs);
        Logger.logDebug(TAG, "initialized basic components");
    }

    /**
     * Listener registered on the scroll parent. It holds the widget weakly, so the parent's
     * listener list does not keep the widget alive, and it clears the widget's dependencies when
     * the parent leaves the window.
     */
    static class AttachStateListener implements OnAttachStateChangeListener {

        WeakReference<TaboolaWidget> widgetRef;

        AttachStateListener(TaboolaWidget taboolaWidgetWebView) {
            if (widgetRef == null) {
                widgetRef = new WeakReference<>(taboolaWidgetWebView);
            }
        }

        /**
         * Called from clearDependencies; after it runs, a later detach callback finds a null
         * reference and does nothing.
         */
        public void clearReference() {
            widgetRef.clear();
            widgetRef = null;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Both checks are needed: clearReference nulls the reference, and the referent may
            // already have been collected.
            if (widgetRef != null && widgetRef.get() != null) {
                widgetRef.get().clearDependencies();
            }
        }
    }

    /**
     * Runs on every attach and is paired with unbindCustomTabsService on detach. A bind exception
     * is only logged, and custom tabs then launch with a null session.
     */
    private void bindCustomTabsService() {
        try {
            mCustomTabsServiceConnection = new CustomTabsConnection(this);
            CustomTabsClient.bindCustomTabsService(getContext(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        } catch (Exception e) {
            Logger.logError(TAG, "bindCustomTabsService :: failed bind custom tab service : " + e.toString());
        }
    }

    /**
     * Clears the helper's own state, then drops it, so the next startInvalidationOnScrollEvents
     * builds a fresh one.
     */
    private void clearScrollChangeListener() {
        if (mScrollChangedListenerImpl != null) {
            mScrollChangedListenerImpl.clear();
            mScrollChangedListenerImpl = null;
        }
    }

    /**
     * Loading about:blank and then clearing history blanks the old content before a new load or
     * reset, and leaves no back history.
     */
    private void clearWebView() {
        loadUrl("about:blank");
        clearHistory();
    }

    /**
     * Reports a failed load to the ad-events listener, the mediation listener and a
     * TABOOLA_DID_FAIL_AD broadcast carrying the error. Because of the latch, a success already
     * reported for this load suppresses it, and vice versa.
     */
    final void dispatchLoadFailed(String error) {
        if (!mHasDispatchedLoadEvent) {
            mHasDispatchedLoadEvent = true;
            if (mTaboolaDetectAdEventsListener != null) {
                mTaboolaDetectAdEventsListener.onTaboolaDidFailAd(error);
            }
            if (mMediationEventListener != null) {
                mMediationEventListener.onAdFailedToLoad(error);
            }
            this.postGlobalNotification("TABOOLA_DID_FAIL_AD", this, error);
        }
    }

    /**
     * Success counterpart: the ad-events listener receives this widget, and the broadcast carries
     * no value extra.
     */
    final void dispatchLoadSuccessful() {
        if (!mHasDispatchedLoadEvent) {
            mHasDispatchedLoadEvent = true;
            if (mTaboolaDetectAdEventsListener != null) {
                mTaboolaDetectAdEventsListener.onTaboolaDidReceiveAd(this);
            }
            if (mMediationEventListener != null) {
                mMediationEventListener.onAdLoaded();
            }
            this.postGlobalNotification("TABOOLA_DID_RECEIVE_AD", this, null);
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 is 27.5, which rounds to 28.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Creates the session lazily once a client exists and reuses it afterwards; newSession(null)
     * registers no navigation callback. CustomTabsIntent.Builder accepts the null that is returned
     * when no client is connected.
     */
    private CustomTabsSession getSession() {
        if (mCustomTabsClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mCustomTabsClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    /**
     * True only when all five fields are non-empty; pageId, targetType and viewID are not checked
     * because they have defaults.
     */
    private boolean hasMinimalAttributes() {
        return !(TextUtils.isEmpty(mPublisher) || TextUtils.isEmpty(mMode)
                || TextUtils.isEmpty(mPlacement) || TextUtils.isEmpty(mPageUrl)
                || TextUtils.isEmpty(mPageType));
    }

    /**
     * Runs at the end of initWidgetSettings. It initialises the TaboolaJs singleton with the
     * application context, enables cookies through the process-wide CookieManager and applies the
     * scrollbar setting. It then registers this WebView with its render and resize callbacks.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initTaboolaJS() {
        Context context = this.getContext();
        TaboolaJs.getInstance().init(context.getApplicationContext(), true);

        // allow the WebView to accept cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        updateScrollBehaviour();

        TaboolaJs.getInstance().registerWebView(this);
        TaboolaJs.getInstance().setOnRenderListener(this, new WidgetRenderListener(this));
        TaboolaJs.getInstance().setOnResizeListener(this, new WidgetResizeListener(this));
    }

    /**
     * Runs from every constructor, before any XML parsing. Order matters: defaults are set before
     * mOptionalPageCommands is built from mIsOnline, and the WebView settings and clients are
     * applied before initTaboolaJS registers the view.
     */
    private void initWidgetSettings() {
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier = IntegrationVerifier.getInstance();
        }
        Context context = this.getContext();
        isContextActivity = context instanceof Activity;
        isCustomTabsSupported = OnClickHelper.areChromeCustomTabsSupported(context);
        if (!isContextActivity) {
            logWarning(TAG, "Widget should be created using Activity context if possible");
        }

        TaboolaJs.getInstance().setLogLevel(Logger.getLogLevel());
        // May leave sMaxWidgetSizeGpu at 0 and request the value asynchronously; resizeWidget then
        // waits for it.
        updateMaxWidgetSize();
        this.mScreenMaxHeight = SdkDetailsHelper.getDisplayHeight(context) * 2;
        setDefValues();

        mOptionalPageCommands = new PageCommands(mIsOnline);
        this.setSaveEnabled(true);
        this.setWillNotDraw(false);
        this.setBackgroundColor(0); // transparent
        this.getSettings().setLoadsImagesAutomatically(true);
        this.getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        this.getSettings().setUseWideViewPort(true);

        // initialize web client
        this.setWebViewClient(this.getWebViewClient());
        this.setWebChromeClient(this.getWebChromeClient());

        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses cached resources whenever they are present, even expired ones, and goes to the
        // network only when they are not.
        this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // KitKat and later get a hardware layer. Older devices use a software layer, which is
        // backed by the drawing cache, so shouldCheckCacheSize is set for resizeWidget to test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            shouldCheckCacheSize = true;
        }
        // Remote WebView debugging is turned on only at DEBUG level or a more verbose one, since
        // lower Log constants are more verbose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Logger.getLogLevel() <= Log.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        logDebug(TAG, "initWebView :: initialized WebView");
        initTaboolaJS();
    }

    /**
     * Estimates the content bitmap at 4 bytes per pixel across the display width. For example,
     * 1080 px wide by 1000 px high gives 4,320,000 bytes, which is compared with the scaled
     * maximum drawing cache size. Returns false when the window service is unavailable.
     */
    private boolean isCacheTooSmall(int height) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            long screenSize = displayMetrics.widthPixels * height * 4;

            return screenSize > ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
        }

        return false;
    }

    /**
     * Chooses between the hosted page (online) and the bundled template (offline);
     * setExtraProperties can change mIsOnline.
     */
    private void loadWebView() {
        if (mIsOnline) {
            loadWebViewOnline();
        } else {
            String optionalPageCommands = mOptionalPageCommands.getCommandsString();
            String html = HtmlTemplateReader.readHtmlTemplate(getContext(), HTML_TEMPLATE_FILE_NAME);
            // The argument order must match the template's placeholders; mPublisher is passed
            // twice, in the first and eleventh positions.
            html = String.format(html, mPublisher, mWidgetStyle, optionalPageCommands, mPageType, mPageId, mPageUrl,
                    mMode, mPlacement, mFramework, mTargetType, mPublisher, mViewID);
            logDebug(TAG, "loadWebView html:\n" + html);

            // Reset before loading so the next render or error can be reported; fetchContent also
            // resets it.
            mHasDispatchedLoadEvent = false;
            // The base URL's origin comes from the cyratra.cdn.url system property, with a
            // built-in fallback. The inline HTML resolves relative resources and cookies against
            // that origin.
            loadDataWithBaseURL(System.getProperty("cyratra.cdn.url", "https://cdn.cyratra.com") + "/mobile-sdk/init/", html, "text/html", "utf-8", null);
        }
    }

    /**
     * Builds the hosted-page URL: request parameters go in the query string and display parameters
     * in the fragment, which is not sent to the server. The progress color is appended only when
     * set. Any exception is logged and the current content stays, which is about:blank after
     * fetchContent.
     */
    private void loadWebViewOnline() {
        String optionalPageCommands = this.mOptionalPageCommands.getCommandsString();
        try {
            String webViewUrl;
            mHasDispatchedLoadEvent = false;
            // Load Webview
            String baseUrl = System.getProperty("cyratra.cdn.url", "https://cdn.cyratra.com") + "/shared/templateJS.html";
            String queryParams = "?" +
                    "pageType=" + Uri.encode(this.mPageType) +
                    "&pageId=" + Uri.encode(this.mPageId) +
                    "&publisher=" + Uri.encode(this.mPublisher) +
                    "&DIV_ID=taboola" +
                    "&targetType=" + Uri.encode(this.mTargetType) +
                    "&placementextra=" + Uri.encode(optionalPageCommands) +
                    "&styleRules=" + Uri.encode(this.mWidgetStyle);

            String paramsString = "#" +
                    "viewID=" + mViewID +
                    "&pageUrl=" + Uri.encode(this.mPageUrl) +
                    "&placement=" + Uri.encode(this.mPlacement) +
                    "&mode=" + Uri.encode(this.mMode);

            if (!TextUtils.isEmpty(mProgressBarColor)) {
                paramsString += "&pcolor=" + Uri.encode(mProgressBarColor);
            }

            webViewUrl = baseUrl + queryParams + paramsString;
            this.loadUrl(webViewUrl);
        } catch (Exception e) {
            Log.e(TAG, "loadWebView failed " + e.toString(), e);
        }
    }

    /**
     * Runs only when the SDK monitor is on. It sends a snapshot of the request parameters, the
     * commands and two flags, keyed by placement.
     */
    private void notifyFetchContent() {
        if (TaboolaJs.getInstance().isSdkMonitorEnabled()) {
            HashMap<String, String> eventDetails = new HashMap<>();
            eventDetails.put("publisher", mPublisher);
            eventDetails.put("mode", mMode);
            eventDetails.put("placement", mPlacement);
            eventDetails.put("pageType", mPageType);
            eventDetails.put("targetType", mTargetType);
            eventDetails.put("pageId", mPageId);
            eventDetails.put("pageUrl", mPageUrl);
            eventDetails.put("viewID", mViewID);
            eventDetails.put("framework", mFramework);
            eventDetails.put("commandsString", mOptionalPageCommands.toString());
            eventDetails.put("allowNonOrganicClickOverride", String.valueOf(mShouldAllowNonOrganicClickOverride));
            eventDetails.put("keepDependencies", String.valueOf(mShouldKeepDependencies));
            TaboolaJs.getInstance().sendFetchContentParamsToMonitor(this, mPlacement, eventDetails);
        }
    }

    /**
     * Reports every click to the mediation listener and the broadcast. When clicks are enabled and
     * an event listener exists, that listener's return value is the result; otherwise the method
     * returns true.
     */
    final boolean onItemClick(final String clickUrl, final boolean isOrganic) {
        logDebug(TAG, "onItemClick() inner called with: clickUrl = [" + clickUrl + "], isOrganic = [" + isOrganic + "]");
        if (mMediationEventListener != null) {
            mMediationEventListener.onAdClicked();
        }
        this.postGlobalNotification("TABOOLA_ITEM_DID_CLICK", this, null);
        if (this.isItemClickEnabled() && this.getTaboolaEventListener() != null) {
            logDebug(TAG, "onItemClick() passed to listener with: clickUrl = [" + clickUrl + "], isOrganic = [" + isOrganic + "]");
            return this.getTaboolaEventListener().taboolaViewItemClickHandler(clickUrl, isOrganic);
        }

        return true;
    }

    /**
     * Opens one tab at a time: the flag blocks further launches until onWindowVisibilityChanged
     * sees the window visible again, which also reports onAdClosed. The session may be null if the
     * service is not connected.
     */
    private void openChromeTab(String url) {
        if (isChromeTabLaunched) {
            return;
        }
        if (mMediationEventListener != null) {
            mMediationEventListener.onAdOpened();
        }
        logDebug(TAG, "openChromeTab :: opening ad in a ChromeTab");
        isChromeTabLaunched = true;
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(getSession()).build();
        customTabsIntent.launchUrl(this.getContext(), Uri.parse(url));
    }

    /**
     * Reports leaving the app to the mediation listener, then opens the URL with an ACTION_VIEW
     * intent.
     */
    private void openNativeBrowser(String url) {
        if (mMediationEventListener != null) {
            mMediationEventListener.onAdLeftApplication();
        }
        logDebug(TAG, "openNativeBrowser :: opening add");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it startActivity throws.
        if (!isContextActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logDebug(TAG, "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag");
        }
        this.getContext().startActivity(intent);
    }

    /**
     * Custom tabs are used only when they are supported and the context is an Activity. Exceptions
     * from either path, such as no activity to handle the URL, are logged rather than thrown.
     */
    private void openUrlInTabsOrBrowser(String url) {
        try {
            if (isCustomTabsSupported && isContextActivity) {
                openChromeTab(url);
            } else {
                openNativeBrowser(url);
            }
        } catch (Exception e) {
            logError(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    /**
     * Reads the styleable attributes in two passes: camelCase names first, then snake_case names,
     * which win when present. The boolean setters run again with the first pass's result as their
     * default, so an absent snake_case attribute keeps the camelCase value. String values are
     * applied only when non-null, and the setters also ignore empty strings.
     */
    private void parseXmlAttributes(Context context, AttributeSet attrs) {
        TypedArray themedAttributes = context.obtainStyledAttributes(attrs, R.styleable.TaboolaWidget, 0, 0);

        String pageType = themedAttributes.getString(R.styleable.TaboolaWidget_pageType);
        String targetType = themedAttributes.getString(R.styleable.TaboolaWidget_targetType);
        String pageUrl = themedAttributes.getString(R.styleable.TaboolaWidget_pageUrl);

        setAutoResizeHeight(themedAttributes.getBoolean(R.styleable.TaboolaWidget_autoResizeHeight, mIsAutoResizeHeight));
        setScrollEnabled(themedAttributes.getBoolean(R.styleable.TaboolaWidget_scrollEnabled, mIsScrollEnabled));
        setProgressBarEnabled(themedAttributes.getBoolean(R.styleable.TaboolaWidget_progressBarEnabled, mProgressBarEnabled));
        // -1 is the default when the attribute is absent, and setProgressBarColor treats -1 as
        // unset.
        setProgressBarColor(themedAttributes.getColor(R.styleable.TaboolaWidget_progressBarColor, -1));
        setItemClickEnabled(themedAttributes.getBoolean(R.styleable.TaboolaWidget_itemClickEnabled, mIsItemClickEnabled));

        String snakeCasePageType = themedAttributes.getString(R.styleable.TaboolaWidget_page_type);
        String snakeCaseTargetType = themedAttributes.getString(R.styleable.TaboolaWidget_target_type);
        String snakeCasePageUrl = themedAttributes.getString(R.styleable.TaboolaWidget_url);
        if (snakeCasePageType != null) {
            pageType = snakeCasePageType;
        }
        if (snakeCaseTargetType != null) {
            targetType = snakeCaseTargetType;
        }
        if (snakeCasePageUrl != null) {
            pageUrl = snakeCasePageUrl;
        }

        String mode = themedAttributes.getString(R.styleable.TaboolaWidget_mode);
        String publisher = themedAttributes.getString(R.styleable.TaboolaWidget_publisher);
        String placement = themedAttributes.getString(R.styleable.TaboolaWidget_placement);

        setAutoResizeHeight(themedAttributes.getBoolean(R.styleable.TaboolaWidget_auto_resize_height, mIsAutoResizeHeight));
        setScrollEnabled(themedAttributes.getBoolean(R.styleable.TaboolaWidget_scroll_enabled, mIsScrollEnabled));
        setItemClickEnabled(themedAttributes.getBoolean(R.styleable.TaboolaWidget_item_click_enabled, mIsItemClickEnabled));

        if (pageType != null) {
            this.setPageType(pageType);
        }

        if (targetType != null) {
            this.setTargetType(targetType);
        }

        if (pageUrl != null) {
            this.setPageUrl(pageUrl);
        }

        if (mode != null) {
            this.setMode(mode);
        }

        if (publisher != null) {
            this.setPublisher(publisher);
        }

        if (placement != null) {
            this.setPlacement(placement);
        }

        // The TypedArray must be recycled after use, and nothing may read it afterwards.
        themedAttributes.recycle();
    }

    /**
     * Sends a local broadcast within this app process. It carries the message key, the widget
     * wrapped in a TaboolaSerializable, and a value extra only for TABOOLA_VIEW_RESIZED (an int)
     * and TABOOLA_DID_FAIL_AD (a String); other keys carry no value.
     */
    private void postGlobalNotification(String messageKey, TaboolaWidget widget, @Nullable Object value) {
        Intent intent = new Intent("com.cyratra.android.GLOBAL_NOTIFICATIONS_KEY");
        intent.putExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY", messageKey);
        TaboolaSerializable taboolaSerializable = new TaboolaSerializable();
        taboolaSerializable.setTaboolaWidget(widget);
        intent.putExtra("GLOBAL_NOTIFICATIONS_WIDGET_KEY", taboolaSerializable);

        switch (messageKey) {
            case "TABOOLA_VIEW_RESIZED":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (int) value);
                break;
            case "TABOOLA_DID_FAIL_AD":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (String) value);
                break;
        }

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        logDebug(TAG, "post global notification " + messageKey);
    }

    /**
     * Receives a content height in pixels. Example: a GPU limit of 4096 and a screen cap of 3840
     * give mWidgetMaxHeight 3840. With layout height 1000 and content 1500, the cutoff is 1000,
     * the height becomes 1000 and scrolling is turned on. With WRAP_CONTENT (negative), the cutoff
     * is 3840, so 1500 is applied only when auto-resize is on.
     */
    final void resizeWidget(int height) {
        logVerbose(TAG, "resizeWidget(" + height + ")");

        // in case max gpu size is not resolved during initialization phase
        if (sMaxWidgetSizeGpu == 0) {
            Log.d(TAG, "resizeWidget: postponing resizing until max widget size is resolved");
            // Retries with the same height every 500 ms on the main looper until the shared GPU
            // limit is non-zero.
            new Handler(getContext().getMainLooper()).postDelayed(
                    new WidgetResizeTask(this, height), 500
            );
            return;
        }

        if (mWidgetMaxHeight == 0) {
            mWidgetMaxHeight = Math.min(sMaxWidgetSizeGpu, mScreenMaxHeight);
        }

        int layoutHeight = 0;
        // Zero and negative values such as MATCH_PARENT or WRAP_CONTENT count as no explicit
        // height.
        if (this.getLayoutParams() != null) {
            layoutHeight = this.getLayoutParams().height;
        }

        int cutoffHeight = layoutHeight > 0 ? Math.min(layoutHeight, mWidgetMaxHeight) : mWidgetMaxHeight;
        boolean isNeedToCutContent = height > cutoffHeight;
        int contentHeight = isNeedToCutContent ? cutoffHeight : height;

        //If the content height is bigger than the layout height provided for the view
        //We will activate the setScrollEnabled this will allow WebView to scroll its content
        if (isNeedToCutContent) {
            setScrollEnabled(true);
        }

        if (isNeedToCutContent || this.isAutoResizeHeight()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = contentHeight;
            } else {
                // With no layout params yet, the widget gets MATCH_PARENT width and the computed
                // height.
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        contentHeight
                );
            }

            this.setLayoutParams(layoutParams);
            logDebug(TAG, "resized widget height to " + contentHeight + " px");
            // Both notifications report getHeight(), the height from the last layout pass, rather
            // than contentHeight.
            this.postGlobalNotification("TABOOLA_VIEW_RESIZED", this, this.getHeight());
            if (this.getTaboolaEventListener() != null) {
                this.getTaboolaEventListener().taboolaViewResizeHandler(this, this.getHeight());
            }
        }

        // Pre-KitKat only, and at most once: when the content would not fit the drawing cache, the
        // layer is turned off and the content is fetched again.
        if (shouldCheckCacheSize && isCacheTooSmall(contentHeight)) {
            setLayerType(WebView.LAYER_TYPE_NONE, null);
            shouldCheckCacheSize = false;
            fetchContent();
        }
    }

    /**
     * Restores the request fields and the three flags to their starting values; used at
     * construction and by reset. pageId "auto", targetType "mix" and framework "mobile-sdk" are
     * sent as they are.
     */
    private void setDefValues() {
        mPublisher = "";
        mMode = "";
        mPlacement = "";
        mPageType = "";
        mTargetType = "mix";
        mPageId = "auto";
        mPageUrl = "";

        //not required
        mWidgetStyle = "";
        mFramework = "mobile-sdk";

        mIsScrollEnabled = false;
        mIsItemClickEnabled = true;
        mIsAutoResizeHeight = true;

        logDebug(TAG, "setDefValues :: initialize fields with default values");
    }

    /**
     * Uses the calling thread's looper for mInvalidationHandler, so it must run on a thread that
     * has one. The scroll listener is created once; on later calls it is removed from the existing
     * helper before being added again, so it is not registered twice. The resumer and invalidator
     * built here are used only when the listener is first created.
     */
    final void startInvalidationOnScrollEvents() {
        if (mInvalidationHandler == null) {
            mInvalidationHandler = new Handler();
        }

        WidgetScrollResumer resumerImplementation = new WidgetScrollResumer(this);
        ScrollInvalidator scrollInvalidationTask = new ScrollInvalidator(this);

        if (mScrollChangedListenerImpl == null) {
            mScrollChangedListenerImpl = new ScrollChangedListenerImpl(this);
        } else {
            // clear current listener
            mScrollChangedListenerImpl.remove(mOnScrollChangedListener);
        }

        if (mOnScrollChangedListener == null) {
            mOnScrollChangedListener = new ScrollChangedListener(this, resumerImplementation, scrollInvalidationTask);
        }

        mScrollChangedListenerImpl.add(this.mOnScrollChangedListener);
    }

    private void stopInvalidationOnScrollEvents() {
    }

    /**
     * Unbinding uses the same context as binding. The fields are cleared either way, so
     * getSession returns null until the next attach binds again.
     */
    private void unbindCustomTabsService() {
        if (mCustomTabsServiceConnection == null) {
            return;
        }
        try {
            this.getContext().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            logError(TAG, "unbindCustomTabsService :: failed to unbind custom tab service : " + e.toString());
        }

        mCustomTabsServiceConnection = null;
        mCustomTabsSession = null;
        mCustomTabsClient = null;
    }

    /**
     * Each call installs a new WidgetItemClickListener for this widget on the TaboolaJs singleton.
     */
    private void updateClickListener() {
        TaboolaJs.getInstance().setOnClickListener(new WidgetItemClickListener(this));
    }

    /**
     * The limit is static and shared, so only the first widget that finds it at 0 queries
     * GpuMaxSizeHelper. When the helper has no value yet, it is requested asynchronously and
     * GpuSizeListener receives this widget.
     */
    private void updateMaxWidgetSize() {
        logDebug(TAG, "updateMaxWidgetSize :: called");
        if (sMaxWidgetSizeGpu == 0) {
            int maxSize = GpuMaxSizeHelper.getMaxSize(this.getContext());
            if (maxSize != 0) {
                sMaxWidgetSizeGpu = maxSize;
            } else {
                GpuMaxSizeHelper.requestMaxSize(this, new GpuSizeListener(this));
            }
        }
    }

    /**
     * Only the visibility of the vertical scrollbar changes here.
     */
    private void updateScrollBehaviour() {
        // toggle vertical scrollbars
        this.setVerticalScrollBarEnabled(mIsScrollEnabled);
        logDebug(TAG, "updateScrollBehaviour :: scroll enabled " + mIsScrollEnabled);
    }

    /**
     * Called only when IntegrationVerifier is enabled, since integrationVerifier is otherwise
     * null. It submits the five request parameters for a configuration check.
     */
    private void verifyConfigParams() {
        Bundle parameters = new Bundle();
        PublisherConfigurationParams configParams = new PublisherConfigurationParams(mPublisher, mMode, mPlacement, mPageType, mTargetType);
        parameters.putSerializable("publisherConfigurationTest_key_configuration_params", configParams);
        parameters.putInt("integration_verifier_key_integrationType", 1);
        IntegrationVerifierRequest request = new IntegrationVerifierRequest(parameters, new IntegrationCheckCallback(6, 7));
        integrationVerifier.verify(request);
    }

    public String getMode() {
        return mMode;
    }

    public String getOptionalWidgetStyle() {
        return mWidgetStyle;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getPageType() {
        return mPageType;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public TaboolaEventListener getTaboolaEventListener() {
        return mEventListener;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public int getTextZoom() {
        return getSettings().getTextZoom();
    }

    /**
     * Releases what ties the widget to outside objects: the attach listener, the scroll listener,
     * the TaboolaJs registration and click listener, the integration verifier and all three event
     * listeners. It is called from onDestroy, from detach when dependencies are not kept, and from
     * the scroll parent's detach.
     */
    @Override
    protected void clearDependencies() {
        super.clearDependencies();

        // Reset so that the next detach clears again instead of waiting on a scroll parent.
        mShouldKeepDependencies = false;

        if (mOnAttachStateChangeListener != null) {
            mOnAttachStateChangeListener.clearReference();
            mOnAttachStateChangeListener = null;
        }

        if (mScrollChangedListenerImpl != null) {
            mScrollChangedListenerImpl.remove(mOnScrollChangedListener);
        }
        clearScrollChangeListener();

        TaboolaJs.getInstance().unregisterWebView(this);
        TaboolaJs.getInstance().setOnClickListener(null);

        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getReportManager().getMethodCallTracker().clear(1);
            integrationVerifier.release();
        }

        mEventListener = null;
        mTaboolaDetectAdEventsListener = null;
        mMediationEventListener = null;
    }

    /**
     * Executes the final phase of the builder pattern and displays the widget with the builder parameters.
     *
     * @return The final TaboolaWidget object.
     */
    public TaboolaWidget fetchContent() {
        // Verification runs only when enabled: it records the call and checks the page URL.
        if (IntegrationVerifier.isEnabled()) {
            integrationVerifier.getReportManager().getMethodCallTracker().trackCall(1, "fetchContent");
            Bundle crawlingUrlTestBundle = new Bundle();
            crawlingUrlTestBundle.putSerializable("crawlingUrlTest_key_crawling_url", this.mPageUrl);
            crawlingUrlTestBundle.putInt("integration_verifier_key_integrationType", 1);
            integrationVerifier.verify(new IntegrationVerifierRequest(this.getContext(), crawlingUrlTestBundle, new IntegrationCheckCallback(8)));
        }

        // A view ID is generated once, as a millisecond timestamp, and later fetches reuse it.
        if (this.mViewID == null) {
            this.setViewId(null);
        }

        logDebug(TAG, "publisher[" + mPublisher +
                "] mode[" + mMode +
                "] placement[" + mPlacement +
                "] pageType[" + mPageType +
                "] pageUrl[" + mPageUrl +
                "] viewID[" + mViewID + "]");

        HashMap<String, String> extras = new HashMap<>();
        extras.put("allowNonOrganicClickOverride", mShouldAllowNonOrganicClickOverride ? "true" : "false");
        extras.put("isUsedInTaboolaWidget", "true");
        // mediatedVia may be null when setMediatedVia was never called; HashMap accepts null
        // values.
        extras.put("mediatedVia", mMediatedVia);
        TaboolaJs.getInstance().setExtraProperties(this, extras);

        if (IntegrationVerifier.isEnabled()) {
            verifyConfigParams();
        }
        notifyFetchContent();

        // When required parameters are missing, the load is skipped and a failure is reported
        // instead; the widget is still returned.
        if (this.hasMinimalAttributes()) {
            this.clearWebView();
            mHasDispatchedLoadEvent = false;
            this.loadWebView();
        } else {
            logError(TAG, "Required parameters are not set");
            this.dispatchLoadFailed("Required parameters are not set");
        }

        return this;
    }

    /**
     * Returns a new client on each call; initWidgetSettings installs one at construction.
     */
    @Override
    public WebChromeClient getWebChromeClient() {
        return new WidgetChromeClient(this);
    }

    @Override
    public WebViewClient getWebViewClient() {
        WidgetWebViewClient webViewClient = new WidgetWebViewClient(this);
        logDebug(TAG, "getWebViewClient :: initialized");
        return webViewClient;
    }

    /**
     * Posts to the view's message queue, so the invalidation runs on the UI thread after the
     * current work.
     */
    public void invalidateWebView() {
        post(new InvalidateRunnable(this));
    }

    public boolean isScrollEnabled() {
        return mIsScrollEnabled;
    }

    public boolean isAutoResizeHeight() {
        return mIsAutoResizeHeight;
    }

    @Deprecated
    public boolean isItemClickEnabled() {
        return mIsItemClickEnabled;
    }

    /**
     * Binds custom tabs on every attach. When a scroll parent is present, the first attach
     * registers AttachStateListener on it and marks dependencies as kept, so detaching the widget
     * alone does not release them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logDebug(TAG, "onAttachedToWindow");
        bindCustomTabsService();

        if (mScrollviewParent != null) {
            if (mOnAttachStateChangeListener == null) {
                mOnAttachStateChangeListener = new AttachStateListener(this);
                this.mScrollviewParent.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
                mShouldKeepDependencies = true;
            }
        }
    }

    /**
     * Explicit teardown for the host; it clears dependencies regardless of
     * mShouldKeepDependencies.
     */
    public void onDestroy() {
        this.clearDependencies();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dependencies are cleared before super only when they are not kept, while the custom tabs
        // service is unbound on every detach.
        if (!mShouldKeepDependencies) {
            this.clearDependencies();
        }
        logDebug(TAG, "onDetachedFromWindow");
        this.unbindCustomTabsService();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Returning to a visible window after a tab launch counts as the tab closing.
        if (isChromeTabLaunched && visibility == View.VISIBLE) {
            if (mMediationEventListener != null) {
                mMediationEventListener.onAdClosed();
            }
            isChromeTabLaunched = false;
        }
    }

    /**
     * Adds the pairs directly as page commands; unlike setExtraProperties, no key is interpreted.
     */
    @Deprecated
    public void pushCommands(HashMap<String, String> keyValues) {
        mOptionalPageCommands.addCommands(keyValues);
    }

    public TaboolaWidget refresh() {
        this.fetchContent();
        return this;
    }

    /**
     * Only request fields and flags return to defaults; listeners, view ID, commands and the
     * online flag are kept. The content is blanked but not reloaded.
     */
    public TaboolaWidget reset() {
        this.setDefValues();
        this.clearWebView();
        return this;
    }

    /**
     * Toggles the automatic resizing of the widget height.
     *
     * @param isAutoResizeHeight - Set true if the widget height (not including scroll content) can be
     *                           resized dynamically if needed. Automatic resizing is set to true by default
     *                           and may be toggled by the user anytime on runtime.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setAutoResizeHeight(boolean isAutoResizeHeight) {
        mIsAutoResizeHeight = isAutoResizeHeight;
        return this;
    }

    /**
     * Interprets some keys as settings and forwards the rest as page commands. A recognised key
     * with a non-null value is applied and removed from the caller's map through the iterator;
     * unknown keys and null values stay and reach pushCommands. A null value on a recognised key
     * still sets its flag to false, because Boolean.parseBoolean(null) returns false. The debug
     * key can only enable debugging.
     */
    public TaboolaWidget setExtraProperties(HashMap<String, String> extraPropertiesMap) {
        if (extraPropertiesMap != null && !extraPropertiesMap.isEmpty()) {
            Iterator<String> myVeryOwnIterator = extraPropertiesMap.keySet().iterator();
            boolean debugEnabled = false;
            while (myVeryOwnIterator.hasNext()) {
                String key = myVeryOwnIterator.next();
                String value = extraPropertiesMap.get(key);
                boolean clearParam = value != null;
                // known keys are matched by the hash of their name
                String songTitle = Md5Hasher.md5(key).toLowerCase();
                // Stays -1 when the key is not recognised, which sends it to the default branch
                // and keeps it in the map.
                int keyIndex = -1;
                switch (songTitle) {
                    case "5889408cff661122bd1109d5bc8b1e54":
                        keyIndex = 3;
                        break;
                    case "b18f6a812a51478281506648e0e6b4c8":
                        keyIndex = 0;
                        break;
                    case "0435c6b587ddf57804ee764b92a60de0":
                        keyIndex = 2;
                        break;
                    case "6397e73a7f5461665f599a71cdbe54eb":
                        keyIndex = 1;
                        break;
                    case "22d6552571189ef9575a3fef2aa9b244":
                        keyIndex = 4;
                        break;
                    default:
                        break;
                }

                // Each index parses one setting as a boolean; index 1 also updates the online flag
                // of the page commands.
                switch (keyIndex) {
                    case 0:
                        mShouldAllowNonOrganicClickOverride = Boolean.parseBoolean(value);
                        break;
                    case 1:
                        mIsOnline = Boolean.parseBoolean(value);
                        mOptionalPageCommands.setOnline(mIsOnline);
                        break;
                    case 2:
                        mShouldKeepDependencies = Boolean.parseBoolean(value);
                        break;
                    case 3:
                        mEnableHorizontalScroll = Boolean.parseBoolean(value);
                        break;
                    case 4:
                        debugEnabled = Boolean.parseBoolean(value);
                        break;
                    default:
                        clearParam = false;
                }

                if (clearParam) {
                    // Removing through the iterator deletes the entry during iteration without a
                    // ConcurrentModificationException.
                    myVeryOwnIterator.remove();
                }
            }

            // Applied after the loop, so debugging is switched on once, wherever the key appeared.
            if (debugEnabled) {
                DebugSettings.setDebugEnabled(true);
            }

            pushCommands(extraPropertiesMap);
        }

        return this;
    }

    /**
     * Turning interception on forces auto-resize off and scrolling on; turning it off leaves both
     * unchanged.
     */
    public void setInterceptScroll(boolean interceptScroll) {
        mShouldInterceptScroll = interceptScroll;
        if (mShouldInterceptScroll) {
            setAutoResizeHeight(false);        //disable autoResizeHeight
            setScrollEnabled(true);            //enable webViewScroll
        }
    }

    @Deprecated
    public void setItemClickEnabled(boolean enabled) {
        mIsItemClickEnabled = enabled;
    }

    public void setLogLevel(int level) {
        TaboolaJs.getInstance().setLogLevel(level);
    }

    /**
     * Passed to TaboolaJs as the mediatedVia extra on the next fetchContent.
     */
    public TaboolaWidget setMediatedVia(String mediatedVia) {
        mMediatedVia = mediatedVia;
        return this;
    }

    public TaboolaWidget setMediationEventListener(MediationEventListener mediationEventListener) {
        this.mMediationEventListener = mediationEventListener;
        return this;
    }

    /**
     * Sets the widget's mode.
     * This string parameter should be extracted from Taboola's dashboard
     *
     * @param mode - The widget mode. For example: thumbnails-rr (1x1 ratio thumbnails panel).
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setMode(String mode) {
        // Null or empty input keeps the current value, so a setter cannot clear a field once set;
        // only reset does that. The other string setters below follow the same rule.
        if (mode != null && !mode.isEmpty()) {
            mMode = mode;
        }

        return this;
    }

    @Deprecated
    public TaboolaWidget setOptionalModeCommands(HashMap<String, String> overrideModeCommands) {
        pushCommands(overrideModeCommands);
        return this;
    }

    /**
     * Pushes optional commands to the page.
     *
     * @param overridePageCommands - Map of key-value overriding commands, which will be set/override
     *                             the page command properties on runtime.
     * @return The TaboolaWidget instance.
     */
    @Deprecated
    public TaboolaWidget setOptionalPageCommands(HashMap<String, String> overridePageCommands) {
        return setExtraProperties(overridePageCommands);
    }

    public TaboolaWidget setOptionalWidgetStyle(String style) {
        mWidgetStyle = style;
        return this;
    }

    /**
     * Sets the page id.
     *
     * @param pageId - The page internal id parameter. Usually a unique id parameter representing a
     *               specific article. The string parameter should be provided by the publisher according to
     *               its logic.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setPageId(String pageId) {
        if (pageId != null && !pageId.isEmpty()) {
            mPageId = pageId;
        }
        return this;
    }

    public TaboolaWidget setPageType(String pageType) {
        if (pageType != null && !pageType.isEmpty()) {
            mPageType = pageType;
        }

        return this;
    }

    /**
     * Set the pageUrl and which the widget tries to show related links for.
     *
     * @param pageUrl - The page url parameter on which the widget will try to recommend related links.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setPageUrl(String pageUrl) {
        if (pageUrl != null && !pageUrl.isEmpty()) {
            mPageUrl = pageUrl;
        }

        return this;
    }

    /**
     * Set the placement name.
     *
     * @param placement - The widget's placement name, this string should include only url-friendly
     *                  characters, no whitespaces or symbols.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setPlacement(String placement) {
        if (placement != null && !placement.isEmpty()) {
            this.mPlacement = placement;
        }

        return this;
    }

    public TaboolaWidget setProgressBarColor(@ColorInt int progressBarColor) {
        // -1 leaves the current color. Any other value becomes a hex string, which only
        // hosted-page loads send.
        if (progressBarColor != -1) {
            mProgressBarColor = ColorUtils.toHexString(progressBarColor);
        }
        return this;
    }

    /**
     * Set true to show the widget loading progress bar.
     */
    public TaboolaWidget setProgressBarEnabled(boolean enabled) {
        mProgressBarEnabled = enabled;
        return this;
    }

    /**
     * Set the publisher id.
     *
     * @param publisherId - The Publisher ID.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setPublisher(String publisherId) {
        if (publisherId != null && !publisherId.isEmpty()) {
            mPublisher = publisherId;
            // Also keeps the verifier's publisher ID in step when verification is enabled.
            if (IntegrationVerifier.isEnabled()) {
                integrationVerifier.getPublisherConfig().setPublisherId(mPublisher);
            }
        }

        return this;
    }

    /**
     * Toggles the widget vertical scrollable behavior.
     *
     * @param isScrollEnabled - Pass true if the widget should support vertical scrolling only if the widget
     *                        content is larger than the height of a single cell. The vertical scroll is set to false
     *                        by default.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setScrollEnabled(boolean isScrollEnabled) {
        mIsScrollEnabled = isScrollEnabled;
        // Applies the scrollbar change immediately.
        updateScrollBehaviour();
        return this;
    }

    /**
     * Saves callback to receive such ad events as onTaboolaDidReceiveAd and onTaboolaDidFailAd
     */
    public TaboolaWidget setTaboolaDetectAdEventsListener(TaboolaDetectAdEventsListener detectAdEventsListener) {
        this.mTaboolaDetectAdEventsListener = detectAdEventsListener;
        return this;
    }

    /**
     * Sets the taboolaEventListener object.
     *
     * @param taboolaEventListener - A function handler for listening to widget related events.
     * @return The TaboolaWidget instance.
     */
    public TaboolaWidget setTaboolaEventListener(TaboolaEventListener taboolaEventListener) {
        mEventListener = taboolaEventListener;
        // Also installs a new TaboolaJs click listener for this widget.
        updateClickListener();
        return this;
    }

    /**
     * Sets text to be associated with this widget
     */
    public TaboolaWidget setTag(@NonNull String text) {
        // Stored by TaboolaJs against this widget. This overload does not call
        // View.setTag(Object).
        TaboolaJs.getInstance().setTag(this, text);
        return this;
    }

    public TaboolaWidget setTargetType(String targetType) {
        if (targetType != null && !targetType.isEmpty()) {
            mTargetType = targetType;
        }

        return this;
    }

    public TaboolaWidget setTextZoom(int percentage) {
        // Percentage of the default text size, where 100 leaves it unchanged, applied through
        // WebSettings.
        getSettings().setTextZoom(percentage);
        return this;
    }

    /**
     * Sets the view ID, a unique id indicating a single request (implementation sugar only).
     * @param viewId - The view ID. The string parameter should be provided by the publisher according
     *               to its logic, if no parameter is provided by the user, the current timestamp value will be
     *               pushed to the content engine.
     */
    public TaboolaWidget setViewId(String viewId) {
        // Null or empty input generates a millisecond timestamp ID instead of leaving the field
        // empty.
        if (viewId != null && !viewId.isEmpty()) {
            mViewID = viewId;
        } else {
            mViewID = Long.toString(System.currentTimeMillis());
        }
        return this;
    }
}
