/*
 * Resizes the widget whenever the page reports a new widget height.
 */
package com.cyratra.android;

import android.webkit.WebView;

import com.cyratra.android.js.OnResizeListener;
import com.cyratra.android.utils.ViewBoundsUtil;

class WidgetResizeListener implements OnResizeListener {
    final TaboolaWidget widget;

    WidgetResizeListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onResize(WebView view, String url, int newWidgetHeight) {
        // The reported height goes through ViewBoundsUtil.dpToPx before resizeWidget receives it.
        int finalHeight = ViewBoundsUtil.dpToPx(newWidgetHeight);
        widget.resizeWidget(finalHeight);
    }
}
