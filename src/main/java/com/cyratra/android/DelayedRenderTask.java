package com.cyratra.android;

/**
 * Redraws the widget once more after a render on old WebViews.
 */
class DelayedRenderTask implements Runnable {
    final WidgetRenderListener listener;

    DelayedRenderTask(WidgetRenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.widget.invalidateWebView();
    }
}
