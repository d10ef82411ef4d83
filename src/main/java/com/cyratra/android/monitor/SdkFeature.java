/*
 * Turns the monitor's feature list, a JSON object keyed by numeric id, into a SparseArray of typed
 * features with one subclass per known id. Each subclass keeps the raw string value and reads it
 * its own way: as a URL, a code, parameters or a boolean.
 */
package com.cyratra.android.monitor;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A feature the monitor app switches on, keyed by its id.
 */
public class SdkFeature {
    public static final int MOBILE_LOADER_CHANGE = 1, SUSPEND_MONITOR = 2, URL_PARAMS_CHANGE = 3,
            NETWORK_MONITORING = 4, SIM_CODE_CHANGE = 5;

    /**
     * Raw value exactly as sent. It is package-private so the subclasses read it directly.
     */
    final String value;

    SdkFeature(String value) {
        this.value = value;
    }

    /**
     * The list is a JSON object from feature id to its value, e.g. {"2":"true","3":"a=b&c=d"}.
     * Unknown ids are skipped.
     */
    public static SparseArray<SdkFeature> parseSdkFeatures(String featureSetList) throws JSONException {
        SparseArray<SdkFeature> features = new SparseArray<>();
        JSONObject json = new JSONObject(featureSetList);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key that is not a decimal integer throws NumberFormatException here, which is
            // unchecked and so is not a JSONException. Keys "02" and "2" both give id 2, and the
            // one iterated later replaces the other.
            int id = Integer.parseInt(key);
            String value = json.getString(key);
            // Each known id gets its own subclass, so callers can cast the entry for an id to that
            // type, e.g. get(SUSPEND_MONITOR) to TBSuspendMonitor.
            switch (id) {
                case MOBILE_LOADER_CHANGE: features.put(id, new TBMobileLoaderChange(value)); break;
                case SUSPEND_MONITOR: features.put(id, new TBSuspendMonitor(value)); break;
                case URL_PARAMS_CHANGE: features.put(id, new TBUrlParamsChange(value)); break;
                case NETWORK_MONITORING: features.put(id, new TBNetworkMonitoring(value)); break;
                case SIM_CODE_CHANGE: features.put(id, new TBSimCodeChange(value)); break;
                default: break;
            }
        }
        return features;
    }
}
