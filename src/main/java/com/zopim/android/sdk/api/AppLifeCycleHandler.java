/*
 * Reports app background and foreground transitions to ChatService. onTrimMemory at the UI-hidden
 * level clears the foreground flag and starts the service with the background action. The next
 * onActivityResumed sets the flag again and sends the foreground action. The account key and
 * machine id sent with each action come from setup, so until setup is called both are passed as
 * null.
 */
package com.zopim.android.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Handler class which implements {@link Application.ActivityLifecycleCallbacks} and {@link ComponentCallbacks2}
 * which enables us to track app background and foreground states
 */
class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private Context appContext;
    private String accountKey;
    private String machineId;

    /**
     * Starts true, so resumes before any UI-hidden trim send nothing; only a hidden-then-resumed
     * sequence produces a foreground action.
     */
    private boolean appInForeground = true;


    AppLifeCycleHandler(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored; only UI-hidden counts as going to the background.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false;
            ChatService.startService(appContext,
                    "chat.action.app.BACKGROUND",
                    accountKey,
                    machineId,
                    null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The flag guard means moving between activities while the app stays visible sends no
        // extra foreground action.
        if (!appInForeground) {
            appInForeground = true;
            ChatService.startService(appContext,
                    "chat.action.app.FOREGROUND",
                    accountKey,
                    machineId,
                    null);
        }
    }

    // we don't need these callbacks, only onActivityResumed and onTrimMemory are used
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    void setup(String accountKey, String machineId) {
        this.accountKey = accountKey;
        this.machineId = machineId;
    }
}
