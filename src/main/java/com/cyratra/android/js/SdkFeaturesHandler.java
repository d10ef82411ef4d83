/*
 * Handler that takes a feature-set list from messages with what code 232, parses it into
 * SdkFeature entries and installs them on the TaboolaJs singleton.
 */
package com.cyratra.android.js;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyratra.android.monitor.SdkFeature;

class SdkFeaturesHandler extends Handler {
    @Override
    public void handleMessage(Message message) {

        final Bundle bundle = message.getData();
        switch (message.what) {
            case 232:
                try {
                    String featureSetList = bundle.getString("MONITOR_FEATURE_SET_LIST");
                    // A missing or empty list leaves the current features unchanged, and any parse
                    // or install exception is swallowed, so a bad message is dropped without
                    // throwing.
                    if (!TextUtils.isEmpty(featureSetList)) {
                        SparseArray<SdkFeature> features = SdkFeature.parseSdkFeatures(featureSetList);
                        TaboolaJs.getInstance().setSdkFeatures(features);
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                break;
        }
    }
}
