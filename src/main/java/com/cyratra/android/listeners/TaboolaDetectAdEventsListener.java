/*
 * Reports ad detection: success passes the receiving widget, failure only a reason string.
 */
package com.cyratra.android.listeners;

import androidx.annotation.Keep;

import com.cyratra.android.TaboolaWidget;

@Keep
public interface TaboolaDetectAdEventsListener {
    void onTaboolaDidReceiveAd(TaboolaWidget taboolaWidget);
    void onTaboolaDidFailAd(String reason);
}
