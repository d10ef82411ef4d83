/*
 * Runnable that, when run, reports one URL with the timestamp captured at construction to the SDK
 * monitor manager of the given TaboolaJs.
 */
package com.cyratra.android.js;

class MonitorUrlTask implements Runnable {
        final TaboolaJs js;
        final long timestamp;
        final String url;
        MonitorUrlTask(TaboolaJs js, long timestamp, String url) {
            this.js = js;
            this.timestamp = timestamp;
            this.url = url;
        }

        @Override
        public void run() {
            js.mSdkMonitorManager.reportUrl(timestamp, url);
        }
    }
