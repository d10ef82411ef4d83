/*
 * Runnable that, when run, asks the publisher API's SDK monitor manager to send the monitor data
 * for its stored event id.
 */
package com.cyratra.android.api;

class SdkMonitorSendTask implements Runnable {
    final TBPublisherApi publisherApi;
    final String eventId;

    SdkMonitorSendTask(TBPublisherApi publisherApi, String eventId) {
        this.publisherApi = publisherApi;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        publisherApi.getSdkMonitorManager().sendMonitorData(eventId);
    }
}
