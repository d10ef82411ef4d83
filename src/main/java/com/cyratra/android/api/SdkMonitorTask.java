/*
 * Captures an event name and, when run, passes it to notifyMonitor on the api's SDK monitor
 * manager.
 */
package com.cyratra.android.api;

class SdkMonitorTask implements Runnable {
    
    final TBPublisherApi api;
    final String eventName;

    SdkMonitorTask(TBPublisherApi api, String eventName) {
        this.api = api;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        api.getSdkMonitorManager().notifyMonitor(eventName);
    }
}
