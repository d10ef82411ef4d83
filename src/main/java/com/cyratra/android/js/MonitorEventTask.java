/*
 * Runnable carrying one monitor event, whose category, action, label and params are passed
 * unchanged to the given TaboolaJs's SDK monitor manager when run; params is held by reference,
 * not copied.
 */
package com.cyratra.android.js;

import java.util.HashMap;

class MonitorEventTask implements Runnable {
        final TaboolaJs js;
        final String category;
        final String action;
        final String label;
        final HashMap params;
        MonitorEventTask(TaboolaJs js, String category, String action, String label, HashMap params) {
            this.js = js;
            this.category = category;
            this.action = action;
            this.label = label;
            this.params = params;
        }

        @Override
        public void run() {
            js.mSdkMonitorManager.reportEvent(category, action, label, params);
        }
    }
