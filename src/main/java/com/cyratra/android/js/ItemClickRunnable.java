/*
 * Carries out an item click on the main thread after the page reports it. It fires a pre-click
 * tracking call, notifies the monitor, and offers the click to the app's listener. Then, depending
 * on the listener's answer, whether the item is organic and the non-organic click setting, it
 * either opens the logger URL outside the WebView or hands the click back to the page through
 * fireClickEvent.
 */
package com.cyratra.android.js;

import android.text.TextUtils;

import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.utils.ClickTracker;
import com.cyratra.android.utils.Logger;

class ItemClickRunnable implements Runnable {
    final InjectedObject bridge;
    final String pageUrl;
    final String placementName;
    final String itemId;
    final boolean isOrganic;
    final String loggerUrl;

    ItemClickRunnable(InjectedObject bridge, String pageUrl, String placementName, String itemId, boolean isOrganic, String loggerUrl) {
        this.bridge = bridge;
        this.pageUrl = pageUrl;
        this.placementName = placementName;
        this.itemId = itemId;
        this.isOrganic = isOrganic;
        this.loggerUrl = loggerUrl;
    }

    @Override
    public void run() {
        if (bridge.webViewManager == null) {
            return;
        }

        // The pre-click call needs a context and is skipped when none is held; the rest of the
        // click still goes ahead.
        if (bridge.context != null) {
            ClickTracker.performPreClickCallAsync(bridge.context.getApplicationContext(), bridge.publisherId, pageUrl, bridge.webViewManager.getSdkName());
        }

        // A per-WebView setting wins; when it is null, the global override set through
        // setExtraProperties is used.
        Boolean registeredClickSetting = bridge.webViewManager.getAllowNonOrganicClick();
        boolean shouldAllowNonOrganicClicks = (registeredClickSetting != null ? registeredClickSetting : TaboolaJs.getInstance().shouldAllowNonOrganicClickOverride());
        boolean shouldBasicClick = true;
        TaboolaOnClickListener listener = TaboolaJs.getInstance().getOnClickListener();
        if (bridge.webViewManager.isSdkMonitorEnabled2()) {
            bridge.webViewManager.postClickEvent(placementName);
        }
        if (listener != null) {
            Logger.logDebug(InjectedObject.getLogTag(), " onClickListener.onItemClick() called from main lopper from " + InjectedObject.getLogTag());

            String placementTag = bridge.webViewManager.getPageType();
            // Example: placement name "feed" with page type "home" gives "feed##home"; an empty
            // page type leaves plain "feed".
            String placementId = TextUtils.isEmpty(placementTag) ? placementName : placementName + TaboolaJs.PLACEMENT_TAG_DIVIDER + placementTag;

            shouldBasicClick = listener.onItemClick(placementId, itemId, pageUrl, isOrganic);
        } else {
            Logger.logDebug(InjectedObject.getLogTag(), "onClickListener == null");
        }

        // Traced: with non-organic clicks disallowed, a listener returning true (or no listener)
        // opens the URL, and a false answer still opens it for a non-organic item. Only an organic
        // item whose listener returned false, or any click when non-organic clicks are allowed,
        // goes back to the page through fireClickEvent.
        if (shouldBasicClick && !shouldAllowNonOrganicClicks) {
            TaboolaJs.getInstance().openUrlInTabsOrBrowser(bridge.context, loggerUrl);
        } else if (!isOrganic && !shouldAllowNonOrganicClicks) {
            Logger.logDebug(InjectedObject.getLogTag(), "onItemClick: Performing default click action even though click handler returned \u201cfalse\u201d.Can only override default click action for organic items");
            TaboolaJs.getInstance().openUrlInTabsOrBrowser(bridge.context, loggerUrl);
        } else {
            bridge.fireClickEvent(loggerUrl);
        }
    }
}
