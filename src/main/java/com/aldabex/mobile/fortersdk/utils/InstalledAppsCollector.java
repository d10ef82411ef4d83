/*
 * Summarises the installed package list as JSON: the total, how many packages from three fixed
 * name lists are present, and one hash folded from every package's version code. The package list
 * is fetched once in collectInstalledAppsInfo and handed to both helpers.
 */
package com.aldabex.mobile.fortersdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppsCollector {

    private static final String[] antiVirusPackages = new String[] {"com.antivirus", "com.avast.android.mobilesecurity",
                                                    "com.drweb", "com.cleanmaster.security", "com.symantec.mobilesecurity",
                                                    "org.antivirus", "com.avira.android", "com.eset.ems2.gp",
                                                    "com.cleanmaster.mguard", "com.qihoo.security", "com.kaspersky.secure.connection"};


    private static final String[] permissionManagerPackages = new String[] {"com.gmail.heagoo.pmaster", "com.appaholics.applauncher",
                                                    "com.ovmobile.appopslauncher", "mobi.infolife.permission", "com.findsdk.apppermission", "me.boogoo.permissionmanager.app.ops.launcher",
                                                    "mobi.infolife.taskmanager", "com.victor.apps.permissionsmanager", "com.customapplauncher2", "com.mypermissions.mypermissions"};



    private static final String[] socialPackages = new String[] {"com.facebook.katana", "com.instagram.android", "com.snapchat.android",
                                                    "com.nfo.me.android", "com.sgiggle.production", "com.twitter.android",
                                                    "com.mpm.myprivatemessage", "com.pinterest", "com.hitwe.android", "me.msqrd.android"};

    /**
     * For each name in the list, this scans the installed packages and, thanks to the break,
     * counts that name at most once; e.g. two of the eleven antivirus names installed gives 2.
     * Cost is list length times package count.
     */
    private static int countInstalledPackages(@NonNull List<PackageInfo> info, @NonNull String[] packagesToLook) {
        int count = 0;
        for (String pkg : packagesToLook) {
            for (int i = 0; i < info.size(); i++) {
                if (info.get(i).packageName.equals(pkg)) {
                    count ++;
                    break;
                }
            }
        }

        return count;
    }

    /**
     * Folds version codes in list order as h = 31*h + code, starting from 7, with silent long
     * overflow; e.g. codes 1 then 2 give 31*(31*7+1)+2 = 6760, so the result depends on package
     * order.
     */
    private static long computeVersionHash(@NonNull List<PackageInfo> info) {
        long versionHash = 7;
        int shift = 31;

        for (int i = 0; i < info.size(); i++) {
            versionHash = shift * versionHash + info.get(i).versionCode;
        }

        return versionHash;
    }

    public static JSONObject collectInstalledAppsInfo(@NonNull Context ctx) {
        JSONObject jj = new JSONObject();
        // An empty package list yields total 0, all three counts 0 and a versionHash of 7.
        List<PackageInfo> info = HashUtils.getInstalledPackages(ctx);

        try {
            JSONObject count = new JSONObject();
            count.put("total", info.size());
            count.put("antiVirus", countInstalledPackages(info, antiVirusPackages));
            count.put("permissions", countInstalledPackages(info, permissionManagerPackages));
            count.put("social", countInstalledPackages(info, socialPackages));
            jj.put("count", count);
            jj.put("versionHash", computeVersionHash(info));
        } catch (JSONException e) {}// Shouldn't happen.
        return jj;
    }
}
