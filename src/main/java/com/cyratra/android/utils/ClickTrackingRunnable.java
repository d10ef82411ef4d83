/*
 * Carries the pre-click arguments to a worker thread started by
 * ClickTracker.performPreClickCallAsync.
 */
package com.cyratra.android.utils;

import android.content.Context;

final class ClickTrackingRunnable implements Runnable {
	final Context context;
	final String clientId;
	final String clickUrl;
	final String sdkType;

	ClickTrackingRunnable(Context context, String clientId, String clickUrl, String sdkType) {
		this.context = context;
		this.clientId = clientId;
		this.clickUrl = clickUrl;
		this.sdkType = sdkType;
	}

	@Override
	public void run() {
		// A null context skips the request, since performPreClick needs it to look up the default
		// browser.
		if (context != null) {
			//making a pre-click call
			ClickTracker.performPreClick(context, clientId, clickUrl, sdkType);
		}
	}
}
