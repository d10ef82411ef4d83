/*
 * Feature id 5: the value, unchanged, is the SIM code to report.
 */
package com.cyratra.android.monitor;

public class TBSimCodeChange extends SdkFeature {
    TBSimCodeChange(String value) {
        super(value);
    }

    public String getSimCode() {
        return value;
    }
}
