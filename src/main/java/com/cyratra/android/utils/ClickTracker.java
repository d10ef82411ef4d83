/*
 * Sends a one-off HTTPS GET to a tracking endpoint before a click is handled. The request carries
 * the click URL, the browser expected to open it, OS details, and the SDK type and version as
 * request headers. performPreClickCallAsync starts a new thread with a ClickTrackingRunnable,
 * which calls performPreClick. Errors are only logged, and the response is not read.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ClickTracker {
	private static final String TAG = "r";

	/**
	 * Returns right away; a null context makes the runnable skip the request.
	 */
	public static void performPreClickCallAsync(final Context context, final String clientId, final String clickUrl, String sdkType) {
		new Thread(new ClickTrackingRunnable(context, clientId, clickUrl, sdkType)).start();
	}

	static void performPreClick(final Context context, final String clientId, final String clickUrl, String sdkType) {
		// clientId becomes a path segment; a null clientId is formatted as the text null.
		final String preClickUrl = String.format("https://tracking.example/mobile/%1$s/click/pre-click", clientId);
		String defaultBrowser = SdkDetailsHelper.getDefaultBrowser(context);
		// The label falls back to "undefined" when no browser is found. The custom-tab suffix is
		// only added for a known browser, so "X" becomes "X (Custom tab)".
		if (TextUtils.isEmpty(defaultBrowser)) {
			defaultBrowser = "undefined";
		}
		else if (OnClickHelper.areChromeCustomTabsSupported(context)) {
			defaultBrowser += " (Custom tab)";
		}
		HttpsURLConnection urlConnection = null;
		try {
			URL url = new URL(preClickUrl);
			// The cast holds because the formatted URL always uses https.
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("cache-control", "no-cache");
			urlConnection.setRequestProperty("x-tracking-click-url", clickUrl);
			urlConnection.setRequestProperty("x-tracking-expected-post-click-browser", defaultBrowser);
			urlConnection.setRequestProperty("x-tracking-os", "Android");
			urlConnection.setRequestProperty("x-tracking-os-version", Build.VERSION.RELEASE);
			urlConnection.setRequestProperty("x-tracking-sdk-type", sdkType);
			urlConnection.setRequestProperty("x-tracking-sdk-version", "2.1.2");
			// Every header must be set before connect; no response code or body is read
			// afterwards.
			urlConnection.connect();
		} catch (MalformedURLException e) {
			Logger.logError(TAG, "performPreClickCallAsync: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Logger.logError(TAG, "performPreClickCallAsync: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Disconnect runs whether connect succeeded or threw, and is skipped only when the URL
			// or connection could not be created.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
