/*
 * Widget event callbacks: resizes report the widget and its new height; item clicks report the URL
 * and whether the click was organic.
 */
package com.cyratra.android.listeners;

import androidx.annotation.Keep;

import com.cyratra.android.TaboolaWidget;

/**
 * Interface does handle Taboola Widget events.
 */
@Keep
public interface TaboolaEventListener {
    void taboolaViewResizeHandler(TaboolaWidget taboolaWidget, int height);
    boolean taboolaViewItemClickHandler(String url, boolean organicClick);
}
