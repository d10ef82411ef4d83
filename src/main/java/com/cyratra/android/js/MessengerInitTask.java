/*
 * Creates the bridge's Messenger around a PlacementMessageHandler; the session start and report
 * tasks pass owner.messenger on, so they carry this one only if this task ran first.
 */
package com.cyratra.android.js;

import android.os.Messenger;

class MessengerInitTask implements Runnable {
        final JsWebViewBridge owner;
        MessengerInitTask(JsWebViewBridge owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.messenger = new Messenger(new JsWebViewBridge.PlacementMessageHandler(owner));
        }
    }
