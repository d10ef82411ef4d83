/*
 * Starts a monitor session with the same argument order as the report task: first string, owner's
 * SDK name, second string, then the owner's messenger as read when run.
 */
package com.cyratra.android.js;

class SessionStartTask implements Runnable {
        final JsWebViewBridge owner;
        final String first;
        final String second;
        SessionStartTask(JsWebViewBridge owner, String first, String second) {
            this.owner = owner;
            this.first = first;
            this.second = second;
        }

        @Override
        public void run() {
            TaboolaJs.getInstance().getSdkMonitorManager().startSession(first, owner.getSdkName(), second, owner.messenger);
        }
    }
