/*
 * Feature id 4: monitoring is on only when the value is "true", in any letter case.
 */
package com.cyratra.android.monitor;

public class TBNetworkMonitoring extends SdkFeature {
    TBNetworkMonitoring(String value) {
        super(value);
    }

    public boolean isShouldMonitor() {
        return Boolean.parseBoolean(value);
    }
}
