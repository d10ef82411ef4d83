package com.cyratra.android.listeners;

import androidx.annotation.Keep;

/**
 * Interface which present whether the current Taboola Widget is on top
 * Publisher can use this interface in order to get notification when the current widget will be on top
 */
@Keep
public interface ScrollToTopListener {
    /**
     * Called when the current widget reaches the top.
     */
    void onTaboolaWidgetOnTop();
}
