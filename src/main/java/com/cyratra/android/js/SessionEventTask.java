/*
 * Runnable that forwards its three captured strings, in the same order, to reportSessionEvent on
 * the SDK monitor manager of the TaboolaJs singleton when run.
 */
package com.cyratra.android.js;

class SessionEventTask implements Runnable {
        final JsWebViewBridge owner;
        final String first;
        final String second;
        final String third;
        SessionEventTask(JsWebViewBridge owner, String first, String second, String third) {
            this.owner = owner;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public void run() {
            TaboolaJs.getInstance().getSdkMonitorManager().reportSessionEvent(first, second, third);
        }
    }
