/*
 * Defers a device-data report: running it hands the captured JSON message to the owning
 * JsWebViewBridge's reportDeviceData.
 */
package com.cyratra.android.js;

import org.json.JSONObject;

class ConnectionMessageTask implements Runnable {
        final JsWebViewBridge owner;
        final JSONObject message;
        ConnectionMessageTask(JsWebViewBridge owner, JSONObject message) {
            this.owner = owner;
            this.message = message;
        }

        @Override
        public void run() {
            owner.reportDeviceData(message);
        }
    }
