/*
 * Feature id 1: the value, unchanged, is the mobile loader URL.
 */
package com.cyratra.android.monitor;

public class TBMobileLoaderChange extends SdkFeature {
    TBMobileLoaderChange(String value) {
        super(value);
    }

    public String getMobileLoaderUrl() {
        return value;
    }
}
