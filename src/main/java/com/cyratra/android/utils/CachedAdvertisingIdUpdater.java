/*
 * Refreshes the stored advertising id on a worker thread started by
 * updateCachedAdvertisingIdAsync, without any callback. It stores the id, or "" when tracking is
 * limited.
 */
package com.cyratra.android.utils;

import android.content.Context;

final class CachedAdvertisingIdUpdater implements Runnable {
	final Context context;

	CachedAdvertisingIdUpdater(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			AdvertisingIdHelper.AdvertisingIdInfo advertisingIdInfo = AdvertisingIdHelper.fetchAdvertisingInfo(context);
			if(advertisingIdInfo.isLimitAdTrackingEnabled()){
				Logger.logDebug(AdvertisingIdHelper.getTag(), "updateCachedAdvertisingIdAsync :: sLimitAdTrackingEnabled() == true. AdvertisingId is not available");
				// Storing "" marks limited tracking, which differs from the null that
				// getStoredAdvertisingId returns when nothing was ever stored.
				PreferencesStore.setAdvertisingId(context, "");
			}
			else{
				String advertisingId = advertisingIdInfo.getAdvertisingId();
				Logger.logDebug(AdvertisingIdHelper.getTag(), "updateCachedAdvertisingIdAsync :: advertisingId = " + advertisingId);
				PreferencesStore.setAdvertisingId(context, advertisingId);
			}
		}
		catch (Exception e) {
			// A failed fetch only logs, so the previously stored id stays unchanged.
			Logger.logDebug(AdvertisingIdHelper.getTag(), "updateCachedAdvertisingIdAsync :: failed");
			e.printStackTrace();
		}
	}
}
