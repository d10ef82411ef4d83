/*
 * Relays the result of an advertising-ID lookup to a TaboolaJs callback, first storing it in the
 * shared static TaboolaJs.sAdvertisingId and then passing that stored value on.
 */
package com.cyratra.android.js;

import com.cyratra.android.utils.AdvertisingIdHelper;

class AdvertisingIdForwarder implements AdvertisingIdHelper.AdvertisingIdCallback {
        final TaboolaJs js;
        final TaboolaJs.AdvertisingIdCallback callback;
        AdvertisingIdForwarder(TaboolaJs js, TaboolaJs.AdvertisingIdCallback callback) {
            this.js = js;
            this.callback = callback;
        }

        @Override
        public void onAdvertisingIdReady(String advertisingId) {
            TaboolaJs.sAdvertisingId = advertisingId;
            callback.onAdvertisingIdReceived(TaboolaJs.sAdvertisingId);
        }

        @Override
        public void onUnavailable() {
            // When no ID is available, an empty string rather than null is stored and forwarded.
            TaboolaJs.sAdvertisingId = "";
            callback.onAdvertisingIdReceived(TaboolaJs.sAdvertisingId);
        }
    }
