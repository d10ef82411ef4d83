/*
 * Feature id 3: the value, unchanged, is a string of URL parameters.
 */
package com.cyratra.android.monitor;

public class TBUrlParamsChange extends SdkFeature {
    TBUrlParamsChange(String value) {
        super(value);
    }

    public String getParams() {
        return value;
    }
}
