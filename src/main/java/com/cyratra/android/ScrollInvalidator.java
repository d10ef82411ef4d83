package com.cyratra.android;

/**
 * Redraws the widget at once when its parent scrolls.
 */
class ScrollInvalidator implements Runnable {
    final TaboolaWidget widget;

    ScrollInvalidator(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.invalidateWebView();
    }
}
