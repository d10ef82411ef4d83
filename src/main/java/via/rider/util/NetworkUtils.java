/*
 * Answers connectivity questions from ConnectivityManager and can start a background URL
 * reachability check. isOnline, isNetworkAvailable and isConnected just return isNetworkConnected.
 */
package via.rider.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] activeNetworkInfo = conMgr.getAllNetworkInfo();
            boolean connected = false;

            // Scans every network, not only the active one, and returns true if any of them
            // reports CONNECTED.
            for (int index = 0; index < activeNetworkInfo.length; index++) {
                if (activeNetworkInfo[index].getState().equals(NetworkInfo.State.CONNECTED)) {
                    connected = true;
                }
            }

            return connected;
        } catch (Exception e) {
            // Any failure, such as a missing service, is reported as not connected.
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        return isNetworkConnected(context);
    }

    public static void checkUrlReachable(@NonNull Context context, @NonNull String url, final @NonNull ReachabilityCallback callback) {

        // Without a connection nothing starts and the callback is never called. Otherwise a new
        // thread runs UrlReachabilityTask, which calls back exactly once.
        if (isNetworkConnected(context)) {
            new Thread(new UrlReachabilityTask(url, callback)).start();
        }
    }

    public interface ReachabilityCallback {
        void onResult(boolean reachable);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }
}
