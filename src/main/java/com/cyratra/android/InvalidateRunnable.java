/*
 * Redraws the held widget when posted to a handler or view queue.
 */
package com.cyratra.android;

class InvalidateRunnable implements Runnable {
    final TaboolaWidget widget;

    InvalidateRunnable(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.invalidate();
    }
}
