/*
 * Runs on the main thread when the fetched info has limited tracking. It stores "" as the id and
 * tells the callback, if given, that no id is available.
 */
package com.cyratra.android.utils;

class LimitedAdTrackingRunnable implements Runnable {
	final AdvertisingIdFetchTask fetchTask;

	LimitedAdTrackingRunnable(AdvertisingIdFetchTask fetchTask) {
		this.fetchTask = fetchTask;
	}

	@Override
	public void run() {
		Logger.logDebug(AdvertisingIdHelper.getTag(), "updateAdvertisingIdAsync :: sLimitAdTrackingEnabled() == true. AdvertisingId is not available");
		PreferencesStore.setAdvertisingId(fetchTask.context, "");
		if (fetchTask.callback != null) {
			fetchTask.callback.onUnavailable();
		}
	}
}
