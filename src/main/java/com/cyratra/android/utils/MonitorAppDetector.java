/*
 * Tells whether a fixed monitor package is installed. It returns true when the package manager
 * finds the package info and false when it throws NameNotFoundException.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class MonitorAppDetector {
    public static boolean isMonitorAppInstalled(Context context) {
        boolean foundPackage;

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.cyratra.taboolasdkmonitor", PackageManager.GET_META_DATA);
            foundPackage = true;
        } catch (PackageManager.NameNotFoundException e) {
            foundPackage = false;
        }
        return foundPackage;
    }
}
