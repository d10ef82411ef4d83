/*
 * Runnable that, when run, tells the publisher API's SDK monitor manager to stop monitoring its
 * stored event id.
 */
package com.cyratra.android.api;

class SdkMonitorStopTask implements Runnable {
    final TBPublisherApi publisherApi;
    final String eventId;

    SdkMonitorStopTask(TBPublisherApi publisherApi, String eventId) {
        this.publisherApi = publisherApi;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        publisherApi.getSdkMonitorManager().stopMonitoring(eventId);
    }
}
