/*
 * Receives the mobile-loader version string from a WebView script evaluation, adds it to the
 * captured device data and reports the whole object as JSON text to the TaboolaJs monitor.
 */
package com.cyratra.android.js;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.cyratra.android.utils.Logger;

import org.json.JSONObject;

class MobileLoaderVersionCallback implements ValueCallback<String> {
        final JsWebViewBridge owner;
        final JSONObject deviceData;
        MobileLoaderVersionCallback(JsWebViewBridge owner, JSONObject deviceData) {
            this.owner = owner;
            this.deviceData = deviceData;
        }

        @Override
        public void onReceiveValue(String mobileLoaderVersion) {
            try {
                // A null or empty result is recorded as "undefined" so the key is always present;
                // put and report share one try, so a failure is logged, not thrown.
                deviceData.put("mobileLoaderVersion", TextUtils.isEmpty(mobileLoaderVersion) ?  "undefined" : mobileLoaderVersion);
                TaboolaJs.getInstance().reportDeviceDataToMonitor(deviceData.toString());
            } catch (Exception e) {
                Logger.logErrorWithException(JsWebViewBridge.getLogTag(), e.toString(), e);
            }

        }
    }
