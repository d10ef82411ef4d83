/*
 * Runs on the main thread after a successful fetch. It logs the id and stores it so
 * getCachedAdvertisingId returns it later, then passes it to the callback if one was given.
 */
package com.cyratra.android.utils;

class AdvertisingIdReadyRunnable implements Runnable {
	final AdvertisingIdFetchTask fetchTask;

	final String advertisingId;

	AdvertisingIdReadyRunnable(AdvertisingIdFetchTask fetchTask, String advertisingId) {
		this.fetchTask = fetchTask;
		this.advertisingId = advertisingId;
	}

	@Override
	public void run() {
		Logger.logDebug(AdvertisingIdHelper.getTag(),"updateAdvertisingIdAsync :: advertisingId = " + advertisingId);
		PreferencesStore.setAdvertisingId(fetchTask.context, advertisingId);
		if (fetchTask.callback != null) {
			fetchTask.callback.onAdvertisingIdReady(advertisingId);
		}
	}
}
