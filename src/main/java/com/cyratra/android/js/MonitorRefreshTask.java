/*
 * Runnable that asks the bridge to notify its rects, but only while the bridge still holds a web
 * view.
 */
package com.cyratra.android.js;

class MonitorRefreshTask implements Runnable {
        final JsWebViewBridge owner;
        MonitorRefreshTask(JsWebViewBridge owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (owner.webView != null) {
                owner.notifyRects();
            }
        }
    }
