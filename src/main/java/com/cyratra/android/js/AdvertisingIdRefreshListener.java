/*
 * Ignores the received advertising ID and only tells the owning JsWebViewBridge to run its
 * web-view registration step again.
 */
package com.cyratra.android.js;

class AdvertisingIdRefreshListener implements TaboolaJs.AdvertisingIdCallback {
        final JsWebViewBridge owner;
        AdvertisingIdRefreshListener(JsWebViewBridge owner) {
            this.owner = owner;
        }

        @Override
        public void onAdvertisingIdReceived(String advertisingId) {
            owner.onWebViewRegistered();
        }
    }
