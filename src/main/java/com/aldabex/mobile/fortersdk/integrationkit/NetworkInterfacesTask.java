/*
 * Builds a NetworkInterfacesEvent that holds proxy details, network type, Wi-Fi SSID, metered
 * state and interface addresses, then enqueues it with true.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Context;

import sdk.internal.core.tracking.reporting.EventManager;
import sdk.internal.core.tracking.events.NetworkInterfacesEvent;

final class NetworkInterfacesTask implements Runnable
{

    final Context context;

    NetworkInterfacesTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        // The timestamp is taken when the task starts running, not when it was created or
        // scheduled.
        NetworkInterfacesEvent event = new NetworkInterfacesEvent(System.currentTimeMillis());
        try {
            String proxyDetails[] = com.aldabex.mobile.fortersdk.utils.NetworkUtils.getProxySettings(context);
            if (proxyDetails != null) {
                // Elements 0 and 1 are joined with a colon, e.g. {"a","b","c"} gives "a:b" here
                // and "a:b|excl:c" on the next line. With only two elements, the first entry is
                // added and the index error is then logged.
                event.addInterface(proxyDetails[0] + ":" + proxyDetails[1]);
                event.addInterface(proxyDetails[0] + ":" + proxyDetails[1] + "|excl:" + proxyDetails[2]);
            }
        } catch (Throwable t) {
            EventManager.getInstance().log("generateAndQueueNetworkInterfacesEvent failed: " + t);
        }

        // These calls are outside the try, so an exception here ends run without enqueuing the
        // event.
        event.setNetworkType(com.aldabex.mobile.fortersdk.utils.NetworkUtils.getNetworkType(context));
        event.setWifiSsid(com.aldabex.mobile.fortersdk.utils.NetworkUtils.getWifiSsid(context));
        event.setMetered(com.aldabex.mobile.fortersdk.utils.NetworkUtils.isMetered(context));

        event.setInterfaceAddresses(com.aldabex.mobile.fortersdk.utils.NetworkUtils.getInterfaceAddresses());

        EventManager.getInstance().enqueue(event, true);
    }
}
