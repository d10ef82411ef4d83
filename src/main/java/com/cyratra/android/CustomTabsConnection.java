/*
 * Keeps the widget's shared client field in step with the custom-tabs service connection. The
 * field is set on connect and cleared on disconnect, so widget code must null-check it before use.
 */
package com.cyratra.android;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

class CustomTabsConnection extends CustomTabsServiceConnection {
    final TaboolaWidget widget;

    CustomTabsConnection(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name,
                                             CustomTabsClient client) {
        widget.mCustomTabsClient = client;
        // The delivered client may be null, so warmup runs only on a real one.
        if (widget.mCustomTabsClient != null) {
            widget.mCustomTabsClient.warmup(0L);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the field means a lost service is seen as "no client" rather than a stale one.
        widget.mCustomTabsClient = null;
    }
}
