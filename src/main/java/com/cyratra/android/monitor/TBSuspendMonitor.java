/*
 * Feature id 2: suspends only when the value is "true", in any letter case.
 */
package com.cyratra.android.monitor;

public class TBSuspendMonitor extends SdkFeature {
    TBSuspendMonitor(String value) {
        super(value);
    }

    public boolean isShouldSuspend() {
        return Boolean.parseBoolean(value);
    }
}
