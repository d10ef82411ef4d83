/*
 * Looks up the currently active network through ConnectivityManager and classifies it as mobile or
 * Wi-Fi, treating a missing or disconnected network as neither.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {
    @SuppressLint("MissingPermission")
    public static NetworkInfo getActiveNetworkInfo2(Context context)
            throws NullPointerException {
        // A null context or a missing connectivity service raises NullPointerException, which the
        // two checks below do not catch.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo nwInfo = getActiveNetworkInfo2(context);
        // Type 0 is ConnectivityManager.TYPE_MOBILE; a null NetworkInfo (no active network) yields
        // false.
        return (nwInfo != null) && (nwInfo.isConnected()) && (nwInfo.getType() == 0);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo nwInfo = getActiveNetworkInfo2(context);
        // Type 1 is ConnectivityManager.TYPE_WIFI, so a connected mobile network returns false
        // here.
        return (nwInfo != null) && (nwInfo.isConnected()) && (nwInfo.getType() == 1);
    }

}
