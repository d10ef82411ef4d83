/*
 * Callback for the result of rendering content in a WebView: a height on success, a reason on
 * failure.
 */
package com.cyratra.android.js;

import android.webkit.WebView;

import androidx.annotation.Keep;

@Keep
public interface OnRenderListener {
  void onRenderSuccessful(WebView rbox, String url, int height);
  void onRenderFailed(WebView rbox, String url, String reason);

}
