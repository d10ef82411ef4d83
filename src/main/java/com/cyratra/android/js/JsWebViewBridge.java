/*
 * Sends events from native code to the script in a WebView by evaluating emit(event, params) calls
 * on the page's bridge object, and exposes a native interface that the page can call. Until
 * flushPendingCalls runs, events are held in a map keyed by event name, so only the last params
 * for each event survive; they are replayed once the bridge is marked ready. Each placement name
 * is identified to the page by a random UUID. Layout changes and throttled scrolls push the
 * WebView and window rectangles while rect notification is on, and destroy releases the observers,
 * callbacks and the WebView reference.
 */
package com.cyratra.android.js;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.cyratra.android.ScrollChangedListenerImpl;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.SdkDetailsHelper;
import com.cyratra.android.utils.ViewBoundsUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An internal class for communicating between the SDK and the rbox loaded in the JS WebView
 */
class JsWebViewBridge implements ViewTreeObserver.OnScrollChangedListener {
  private static final String logTag = "A";
  private static final String jsNativeInterfaceName = "taboolaNative";
  WebView webView;
  Messenger messenger;
  /**
   * Main-looper handler for every deferred emit, so posted events run on the UI thread; destroy
   * clears everything still queued on it.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private String mediatedVia;
  /**
   * Window rectangle, cached the first time getVisibleBounds runs and reused afterwards.
   */
  private JSONObject nativeWindowRect;
  /**
   * Milliseconds of the last scroll that pushed rectangles; it starts at 0, so the first scroll
   * always passes the throttle.
   */
  private long lastScrollTime = 0;

  private ScrollChangedListenerImpl visibilityObserver;
  private Runnable scrollRunnable;
  private InjectedObject nativeInterface;
  /**
   * Set by flushPendingCalls; until then emitEvent queues events instead of evaluating script.
   */
  private boolean bridgeReady;
  private boolean webViewRegistered;
  /**
   * Gates both the immediate notifyExternalRects push and the delayed notifyRboxRects push.
   */
  private boolean rectNotifyEnabled;
  private OnRenderListener renderListener;
  private OnResizeListener resizeListener;
  /**
   * A later emit of the same event overwrites the params stored for the earlier one; the map is
   * null again once it has been flushed.
   */
  private Map<String, String> pendingCalls;
  // placement name -> uuid
  private HashMap<String, String> uuidMap = new HashMap<>();
  private String pageType;
  /**
   * Stays null until applyConfig sees an override, so "not set" can be told apart from false.
   */
  private Boolean allowNonOrganicClick = null;
  private Map<String, String> extraData;
  private boolean usedInTaboolaWidget = false;

  JsWebViewBridge(WebView webView) {
    this.webView = webView;
    // Every layout change of the WebView pushes its current bounds.
    webView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> notifyRects());
    // Trailing push that runs 500 ms after a throttled scroll, so the position where scrolling
    // stopped is also reported.
    scrollRunnable = () -> {
      if (rectNotifyEnabled)
        emitEvent("notifyRboxRects", getVisibleBounds());
    };
    // When the monitor is on, device data collection is posted instead of run inline, so the page
    // is queried after the constructor returns.
    if (isSdkMonitorEnabled2()) {
      handler.post(() -> reportDeviceData(new JSONObject()));
    }
  }

  /**
   * Holds the bridge weakly, so a queued message does not keep it alive, and drops messages once
   * the bridge has been collected. Code 231 emits editProperties with "name,json" params, and code
   * 291 emits highlightPlacement with the name.
   */
  static class PlacementMessageHandler extends Handler {
    private final WeakReference<JsWebViewBridge> owner;
    PlacementMessageHandler(JsWebViewBridge owner) {
      this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      JsWebViewBridge taboolaJsRbox = owner.get();
      if (taboolaJsRbox == null) return;

      switch (msg.what) {
        case 231:
          taboolaJsRbox.emitEvent("editProperties",
                  msg.getData().getString("PLACEMENT_NAME_BUNDLE_KEY") +
                          "," + msg.getData().getString("WEB_NEW_PROPERTIES_JSON_BUNDLE_KEY"));
          break;
        case 291:
          taboolaJsRbox.emitEvent("highlightPlacement",
                  msg.getData().getString("PLACEMENT_NAME_BUNDLE_KEY"));
          break;
        default:
          break;
      }
    }
  }
  /**
   * Creates and stores a random UUID the first time a name is seen, so repeated calls for one name
   * return the same id.
   */
  private String getOrCreateUuid(String place) {
    String uuid = uuidMap.get(place);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      uuidMap.put(place, uuid);
    }
    return uuid;
  }

  /**
   * Creates a scroll observer only when none exists, with this bridge as its listener; later calls
   * do nothing until destroy clears it.
   */
  private void ensureObserver() {
    if (visibilityObserver == null) {
      visibilityObserver = new ScrollChangedListenerImpl(webView);
      visibilityObserver.addListener(this);
    }
  }

  final void notifyRects() {
    // Does nothing after destroy (webView is null) or while rect notification is off.
    if (webView != null && rectNotifyEnabled) {
      emitEvent("notifyExternalRects", getVisibleBounds());
    }
  }

  final void onWebViewRegistered() {
    ensureObserver();
    webViewRegistered = true;
    emitEvent("webviewRegistered", (String)null);
  }

  OnRenderListener getRenderListener() {
    return renderListener;
  }

  String getSdkName() {
    return usedInTaboolaWidget ? "Taboola Android SDK" : "Taboola Android SDK - JS";
  }

  public String getPageType() {
    return pageType;
  }

  /**
   * Returns JSON holding webViewRect and nativeWindowRect; if a JSON error occurs, whatever was
   * already added is still returned.
   */
  String getVisibleBounds() {
    JSONObject r = new JSONObject();
    try {
      r.put("webViewRect", ViewBoundsUtil.getViewRect(webView));
      if (nativeWindowRect == null) nativeWindowRect = ViewBoundsUtil.getWindowRect();
      r.put("nativeWindowRect", nativeWindowRect);
    } catch (JSONException e) {
      Logger.logError(logTag, "getVisibleBounds :: " + e.toString());
    }
    return r.toString();
  }

  WebView getWebView() {
    return webView;
  }

  /**
   * Reports the registration flag, not whether queued calls have been flushed.
   */
  boolean isBridgeReady() {
    return webViewRegistered;
  }

  boolean isSdkMonitorEnabled2() {
    return TaboolaJs.getInstance().isSdkMonitorEnabled();
  }

  /**
   * Injects the native interface under the name taboolaNative and starts an advertising id fetch;
   * a null context logs an error and returns before anything is injected.
   */
  void registerWebView() {
    Context context = webView.getContext();
    if (context == null) {
      Logger.logErrorWithException(logTag, "registerWebView, WebView is not attached ", new Exception());
      return;
    }

    nativeInterface = new InjectedObject(context, this);
    webView.addJavascriptInterface(nativeInterface, jsNativeInterfaceName);
    TaboolaJs.getInstance().getAdvertisingId(new AdvertisingIdRefreshListener(this), context.getApplicationContext());
  }

  Boolean getAllowNonOrganicClick() {
   return allowNonOrganicClick;
  }

  /**
   * The WebView reference is cleared last because removeJavascriptInterface still uses it; after
   * this, evaluateScript and notifyRects do nothing.
   */
  void destroy() {
    webViewRegistered = false;

    if (visibilityObserver != null) {
      visibilityObserver.release();
      visibilityObserver = null;
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    webView.removeJavascriptInterface(jsNativeInterfaceName);
    if (nativeInterface != null) {
      nativeInterface.release();
      nativeInterface = null;
    }
    scrollRunnable = null;
    resizeListener = null;
    renderListener = null;
    webView = null;
  }

  @Override
  public void onScrollChanged() {
    long now = System.currentTimeMillis();
    // Allows at most one immediate push per 500 ms. For example, a scroll at 1000 pushes and
    // records 1000; a scroll at 1300 is skipped because 1500 < 1300 is false; a scroll at 1600
    // pushes again. Each push also restarts the 500 ms trailing runnable.
    if (lastScrollTime + 500 < now) {
      notifyRects();
      lastScrollTime = now;
      handler.removeCallbacks(scrollRunnable);
      handler.postDelayed(scrollRunnable, 500);
    }
  }

  /**
   * The ready flag is set before replaying, so the replayed emits are evaluated directly instead
   * of being queued again.
   */
  void flushPendingCalls() {
    bridgeReady = true;
    if (pendingCalls != null) {
      for (Map.Entry<String, String> ev: pendingCalls.entrySet()) {
        emitEvent(ev.getKey(), ev.getValue());
      }
    }
    pendingCalls = null;
  }

  void fetchContent() {
    if (webView.getContext() == null) {
      Logger.logErrorWithException(logTag, "fetchContent, WebView is not attached ", new Exception());
      return;
    }
    emitEvent("fetchRbox", (String)null);
  }

  /**
   * Builds JSON with SDK details and the cached advertising id, or "undefined" when none is
   * cached. It then adds every applyConfig entry as a top-level key, and those entries can
   * overwrite the first two keys. When the monitor is on, the same object is also reported one
   * second later.
   */
  String getDeviceData() {
    JSONObject jsonObject = new JSONObject();
    JSONObject sdkDetailsJson = SdkDetailsHelper.createSdkDetailsJSON(webView.getContext(), mediatedVia, getSdkName());
    String advertisingId = TaboolaJs.getInstance().getAdvertisingIdFromMemory();

    try {
      jsonObject.put("additional_data", sdkDetailsJson);
      jsonObject.put("device", TextUtils.isEmpty(advertisingId) ? "undefined" : advertisingId);
      if (extraData != null) {
          for (Map.Entry<String, String> entry : extraData.entrySet()) {
              jsonObject.put(entry.getKey(), entry.getValue());
          }
      }
    } catch (JSONException e) {
      Logger.logError(logTag, e.getMessage());
      e.printStackTrace();
    }

    if (isSdkMonitorEnabled2()) {
      final JSONObject finalJsonReport = jsonObject;
      handler.postDelayed(new ConnectionMessageTask(this, finalJsonReport), 1000);
    }

    return jsonObject.toString();
  }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    static String getLogTag() {
    return logTag;
  }

  OnResizeListener getResizeListener() {
    return resizeListener;
  }

  void setRectNotifyEnabled(boolean rectNotifyEnabled) {
    this.rectNotifyEnabled = rectNotifyEnabled;
  }

  /**
   * Posts a rectangle refresh followed by the placement's bounds call with the quoted name and
   * UUID; both go through emitEvent, so they queue while the bridge is not ready.
   */
  void postBoundsUpdate(final String place) {
    final String uuid = getOrCreateUuid(place);

    handler.post(new Runnable() {
      @Override
      public void run() {
          emitEvent("notifyExternalRects", null);
        emitEvent("setRboxBounds", "'" + place + "','" + uuid + "'");
      }
    });
  }

  /**
   * Params are inserted as they are, so callers quote string arguments themselves. For example,
   * fetchRbox with null params becomes emit('fetchRbox').
   */
  void emitEvent(String event, String params) {
    if (!bridgeReady) {
      if (pendingCalls == null) pendingCalls = new HashMap<>();
      pendingCalls.put(event, params);
      return;
    }
    StringBuilder sb = new StringBuilder();
    sb.append("taboolaBridge.emit('").append(event).append("'");
    if (params != null)
      sb.append(",").append(params);
    sb.append(")");

    evaluateScript(sb.toString());
  }

  /**
   * Same pattern as postBoundsUpdate, but sends a click carrying only the UUID.
   */
  void postClickEvent(final String place) {
    final String uuid = getOrCreateUuid(place);
    handler.post(() -> {
        emitEvent("notifyExternalRects", null);
        emitEvent("rboxClick", "'" + uuid + "'");
    });
  }

  void evaluateScript(final String script) {
    if (webView != null) {
      // evaluateJavascript is available from API 19; older devices run the script through a
      // javascript: URL.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        webView.evaluateJavascript(script, null);
      } else {
        webView.loadUrl("javascript:" + script);
      }
    }
  }

    /**
     * On API 19 and above, the page's loader version is read asynchronously and passed with the
     * JSON to a callback; older devices report the JSON directly.
     */
    void reportDeviceData(JSONObject jsonObject) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWebView().evaluateJavascript("(function() { return MOBILE_LOADER_VERSION; })();", new MobileLoaderVersionCallback(this, jsonObject));
        } else {
            TaboolaJs.getInstance().reportDeviceDataToMonitor(jsonObject.toString());
        }
    }

  void postPlacementEvent(final String place) {
    final String uuid = getOrCreateUuid(place);

    handler.post(new Runnable() {
      @Override
      public void run() {
        emitEvent("setRboxBounds", "'" + place + "','" + uuid + "'");
      }
    });
  }

  /**
   * Reads the widget flag, which also switches getSdkName. The mediation name is read only when
   * that flag is true, and the click override only when present. The whole map is kept for
   * getDeviceData.
   */
  void applyConfig(Map<String, String> rboxParams) {
    usedInTaboolaWidget = Boolean.parseBoolean(rboxParams.get("isUsedInTaboolaWidget"));
    if (usedInTaboolaWidget) {
      mediatedVia = rboxParams.get("mediatedVia");
    }
    String allowNonOrganicClickOverride = rboxParams.get("allowNonOrganicClickOverride");
    if (allowNonOrganicClickOverride != null) {
      allowNonOrganicClick = Boolean.parseBoolean(allowNonOrganicClickOverride);
    }
    this.extraData = rboxParams;
  }

  void setRenderListener(@Nullable OnRenderListener renderListener) {
    this.renderListener = renderListener;
  }

  void setResizeListener(@Nullable OnResizeListener resizeListener) {
    this.resizeListener = resizeListener;
  }

  /**
   * Reports the fetch only when the monitor is enabled; nothing is emitted to the page here.
   */
  public void fetchPlacementContent(String placementName, HashMap<String, String> placementProps) {
      if(isSdkMonitorEnabled2()) {
          String uuid = getOrCreateUuid(placementName);
          TaboolaJs.getInstance().sendWebPlacementFetchContent(uuid, getSdkName(), placementName, placementProps);
      }
  }

  void sendPlacementUpdate(final String placement, final String placementName, final String newProperties) {
    // Looks up the UUID without creating one, so it comes from an earlier call for this placement.
    final String uuid = uuidMap.get(placement);
    handler.post(new Runnable() {
      @Override
      public void run() {
        emitEvent("setRboxBounds", "'" + placement + "','" + uuid + "'");
        // This call posts again, so the click runs on a later pass of the main loop, after the
        // bounds call.
        postClickEvent(placementName, uuid, newProperties);
      }
    });
  }

  /**
   * Sends a click whose UUID, placement name and properties are each wrapped in single quotes.
   */
  private void postClickEvent(final String placementName, final String uuid, final String newProperties) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        emitEvent("notifyExternalRects", null);
        emitEvent("boxClick", "'" + uuid + "','" + placementName + "','"+ newProperties +"'");
      }
    });
  }

  /**
   * Does nothing before registerWebView creates the native interface, or after destroy.
   */
  public void setContentCallback(JsDataCallback callback) {
      if (nativeInterface != null) {
          nativeInterface.addJsInitDataObserver(callback);
      }
  }
}
