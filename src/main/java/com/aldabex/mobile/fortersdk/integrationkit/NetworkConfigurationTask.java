package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Context;

import sdk.internal.core.tracking.reporting.EventManager;
import sdk.internal.core.tracking.events.NetworkConfigurationEvent;

import org.json.JSONObject;

/**
 * Reads the device's Wi-Fi configurations as JSON and enqueues them as a
 * NetworkConfigurationEvent, passing true to enqueue. A null result enqueues nothing, and failures
 * are logged as warnings instead of thrown.
 */
final class NetworkConfigurationTask implements Runnable
{
    final Context context;

    NetworkConfigurationTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        try {
            JSONObject wifiConfigurations = com.aldabex.mobile.fortersdk.utils.NetworkUtils.getWifiConfigurations(context);
            // A null result produces no event at all, rather than an event with an empty
            // configuration.
            if (wifiConfigurations != null) {
                NetworkConfigurationEvent event = new NetworkConfigurationEvent();
                event.setConfiguration(wifiConfigurations);
                EventManager.getInstance().enqueue(event, true);
            }
        } catch (Throwable t) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to queue a NetworkConfigurationDataEvent.", t);
        }
    }
}
