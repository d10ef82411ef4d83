/*
 * Receives item clicks from the widget's page and logs all their details. Only the click URL and
 * the organic flag are passed on to TaboolaWidget.onItemClick, and its boolean result goes
 * straight back to the caller.
 */
package com.cyratra.android;

import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.utils.Logger;

class WidgetItemClickListener implements TaboolaOnClickListener {
    final TaboolaWidget widget;

    WidgetItemClickListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organicClick) {
        Logger.logDebug(TaboolaWidget.TAG, "onItemClick() called from TaboolaWidget with: placementName = ["
                + placementName + "], itemId = [" + itemId + "], clickUrl = [" + clickUrl
                + "], isOrganic = [" + organicClick + "]");
        // Placement name and item id are used only in the log line above.
        return widget.onItemClick(clickUrl, organicClick);
    }
}
