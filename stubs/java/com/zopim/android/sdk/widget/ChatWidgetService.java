// Stand-in for the chat SDK's floating chat widget (the SDK is not served); only the switch the app uses.
package com.zopim.android.sdk.widget;

public final class ChatWidgetService {
    private static volatile boolean disabled;

    private ChatWidgetService() {
    }

    /** Keeps the widget from being shown over the app. */
    public static void disable() {
        disabled = true;
    }
}
