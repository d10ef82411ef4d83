/*
 * Runs on the main thread after a failed advertising id fetch and calls onUnavailable on the
 * task's callback, if one was given.
 */
package com.cyratra.android.utils;

class AdvertisingIdFailureRunnable implements Runnable {
	final AdvertisingIdFetchTask fetchTask;

	AdvertisingIdFailureRunnable(AdvertisingIdFetchTask fetchTask) {
		this.fetchTask = fetchTask;
	}

	@Override
	public void run() {
		if (fetchTask.callback != null) {
			fetchTask.callback.onUnavailable();
		}
	}
}
