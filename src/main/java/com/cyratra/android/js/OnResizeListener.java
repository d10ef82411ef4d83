/*
 * Callback that reports a WebView's new height after a resize.
 */
package com.cyratra.android.js;

import android.webkit.WebView;

import androidx.annotation.Keep;

@Keep
public interface OnResizeListener {
  void onResize(WebView rbox, String url, int height);

}
