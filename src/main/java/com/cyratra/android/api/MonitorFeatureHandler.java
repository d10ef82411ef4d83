/*
 * For messages with code 232, reads the MONITOR_FEATURE_SET_LIST string from the message bundle,
 * parses it into SdkFeature entries keyed by integer and hands them to the shared TaboolaApi
 * instance; other codes are ignored.
 */
package com.cyratra.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyratra.android.monitor.SdkFeature;

/**
 * Handler that parses SDK features out of monitor messages and passes them to {@link TaboolaApi}.
 */
class MonitorFeatureHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Any failure while parsing or setting features is swallowed, so a bad message is simply
        // dropped.
        try {
            switch (msg.what) {
                case 232:
                    String featureSetList = data.getString("MONITOR_FEATURE_SET_LIST");
                    // A null or empty list leaves the current features untouched.
                    if (!TextUtils.isEmpty(featureSetList)) {
                        SparseArray<SdkFeature> features = SdkFeature.parseSdkFeatures(featureSetList);
                        TaboolaApi.getInstance().setSdkFeatures(features);
                    }
            }
        } catch (Exception ignored) {
        }
    }
}
