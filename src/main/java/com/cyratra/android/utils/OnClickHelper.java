/*
 * Opens links for the SDK, either in a named app when that app can handle the link, or else in a
 * custom tab or the default browser. A custom tab is used only when the context is an Activity and
 * some installed app offers the tabs service. Every plain view intent comes from viewIntent, which
 * adds the new-task flag when the context is not an Activity.
 */
package com.cyratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

public class OnClickHelper {
    private static final String TAG = "OnClickHelper";

    /**
     * True when some installed app offers a custom tabs service.
     */
    public static boolean areChromeCustomTabsSupported(Context context) {
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return services != null && !services.isEmpty();
    }

    /**
     * Opens the url in the given app; falls back to tabs or the browser when that app can't open it.
     */
    public static void openUrlInApp(Context context, String url, String packageName) {
        // setPackage limits the intent to that one app, so resolveActivity returns null when the
        // app is missing or can't view this URL.
        Intent intent = viewIntent(context, url).setPackage(packageName);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            // This start is not inside a try, so an exception here reaches the caller, unlike in
            // the fallback path.
            context.startActivity(intent);
        } else {
            openUrlInTabsOrBrowser(context, url);
        }
    }

    public static void openUrlInTabsOrBrowser(Context context, String url) {
        try {
            // The tabs intent built here gets no new-task flag, so it is used only from an
            // Activity context.
            if (context instanceof Activity && areChromeCustomTabsSupported(context)) {
                new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
            } else {
                context.startActivity(viewIntent(context, url));
            }
        } catch (Exception e) {
            Logger.logError(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e);
        }
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
