package com.cyratra.android.api;

/**
 * Runnable task that sends the bridge to kibana
 */
class BridgeToKibanaTask implements Runnable {
    final TBPublisherApi publisherApi;

    BridgeToKibanaTask(TBPublisherApi publisherApi) {
        this.publisherApi = publisherApi;
    }

    /**
     * Defers sendBridgeToKibana to whatever thread runs this task.
     */
    @Override
    public void run() {
        publisherApi.sendBridgeToKibana();
    }
}
