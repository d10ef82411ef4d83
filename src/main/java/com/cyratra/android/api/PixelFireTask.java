/*
 * Runnable that, when run, passes its captured URL to api.mTaboolaApi.sendUrlToMonitor.
 */
package com.cyratra.android.api;

class PixelFireTask implements Runnable {
    
    final TBPublisherApi api;
    final okhttp3.HttpUrl url;

    PixelFireTask(TBPublisherApi api, okhttp3.HttpUrl url) {
        this.api = api;
        this.url = url;
    }

    @Override
    public void run() {
        api.mTaboolaApi.sendUrlToMonitor(url);
    }
}
