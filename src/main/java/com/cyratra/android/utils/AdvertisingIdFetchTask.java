/*
 * Runs on a worker thread started by AdvertisingIdHelper.updateAdvertisingIdAsync and calls
 * fetchAdvertisingInfo. It then posts one of three result runnables to the main looper, so the
 * stored id and the callback are always handled on the main thread.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.os.Handler;

final class AdvertisingIdFetchTask implements Runnable {
	final Context context;
	final AdvertisingIdHelper.AdvertisingIdCallback callback;

	AdvertisingIdFetchTask(final Context context, AdvertisingIdHelper.AdvertisingIdCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The handler is created before the try so the failure path can post through it too.
		Handler handler = new Handler(context.getMainLooper());
		try {
			AdvertisingIdHelper.AdvertisingIdInfo advertisingIdInfo = AdvertisingIdHelper.fetchAdvertisingInfo(context);
			// When limited tracking is set, the caller is told the id is unavailable instead of
			// receiving it.
			if(advertisingIdInfo.isLimitAdTrackingEnabled()) {
				handler.post(new LimitedAdTrackingRunnable(this));
			}
			else {
				final String advertisingId = advertisingIdInfo.getAdvertisingId();
				handler.post(new AdvertisingIdReadyRunnable(this, advertisingId));
			}
		} catch (Exception e) {
			// Any failure, including a call from the main thread or a failed bind, ends in the
			// failure runnable.
			Logger.logDebug(AdvertisingIdHelper.getTag(), "updateAdvertisingIdAsync :: failed");
			e.printStackTrace();
			handler.post(new AdvertisingIdFailureRunnable(this));
		}
	}
}
