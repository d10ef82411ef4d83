/*
 * Turns render outcomes from the JavaScript layer into widget load callbacks. A failure calls
 * dispatchLoadFailed with the description, and a success calls dispatchLoadSuccessful.
 */
package com.cyratra.android;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.cyratra.android.js.OnRenderListener;

class WidgetRenderListener implements OnRenderListener {
    final TaboolaWidget widget;

    WidgetRenderListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onRenderFailed(WebView view, String url, String description) {
        Log.e(TaboolaWidget.TAG, "onRenderFailed: " + url + " " + description);
        widget.dispatchLoadFailed(description);
    }

    @Override
    public void onRenderSuccessful(WebView view, String url, int newWidgetHeight) {
        // On API 19 and below, success first starts invalidation on scroll events and schedules a
        // DelayedRenderTask 3000 ms later, before the success dispatch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            widget.startInvalidationOnScrollEvents();
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            new Handler().postDelayed(new DelayedRenderTask(this), 3000L);
        }
        Log.d(TaboolaWidget.TAG, "onRenderSuccessful: " + url);
        widget.dispatchLoadSuccessful();
    }
}
