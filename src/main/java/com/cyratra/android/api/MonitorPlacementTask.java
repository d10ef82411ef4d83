/*
 * Registers one placement with the SDK monitor and then sends it debug parameters built from the
 * originating recommendations request, in that order, so the monitor already holds the placement
 * id when its parameters arrive.
 */
package com.cyratra.android.api;

import android.os.Messenger;

import com.cyratra.android.SdkMonitorManager;

/**
 * Runnable task that sends placement information to the monitor
 */
class MonitorPlacementTask implements Runnable {
    final TBPublisherApi publisherApi;
    final TBPlacement placement;
    final TBRecommendationsRequest request;

    MonitorPlacementTask(TBPublisherApi publisherApi, TBPlacement placement, TBRecommendationsRequest request) {
        this.publisherApi = publisherApi;
        this.placement = placement;
        this.request = request;
    }

    @Override
    public void run() {
        // The messenger wraps the placement's own monitor handler and is passed along at
        // registration.
        Messenger messenger = new Messenger(placement.getApiMonitorHandler());
        SdkMonitorManager sdkMonitorManager = publisherApi.getSdkMonitorManager();
        sdkMonitorManager.registerPlacement(placement.getId(), placement.getName(), messenger);
        sdkMonitorManager.sendDebugParams(placement.getId(), publisherApi.generateMonitorDebugParams(request));
    }
}
