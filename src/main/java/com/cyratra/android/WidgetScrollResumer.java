/*
 * When run, clears shouldIgnoreScrollEvents so scroll events are handled again, then calls
 * invalidateWebView.
 */
package com.cyratra.android;

class WidgetScrollResumer implements Runnable {
    final TaboolaWidget widget;

    WidgetScrollResumer(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.shouldIgnoreScrollEvents = false;
        widget.invalidateWebView();
    }
}
