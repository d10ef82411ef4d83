/*
 * Reports a session through the TaboolaJs singleton's monitor manager, placing the owner's SDK
 * name between the two captured strings and passing the owner's messenger as read at run time.
 */
package com.cyratra.android.js;

class SessionReportTask implements Runnable {
        final JsWebViewBridge owner;
        final String first;
        final String second;
        SessionReportTask(JsWebViewBridge owner, String first, String second) {
            this.owner = owner;
            this.first = first;
            this.second = second;
        }

        @Override
        public void run() {
            TaboolaJs.getInstance().getSdkMonitorManager().reportSession(first, owner.getSdkName(), second, owner.messenger);
        }
    }
