/*
 * Reads a text asset from the app's assets folder into a String, returning "" when the asset
 * cannot be opened or read.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class HtmlTemplateReader {
	private static final String TAG = "g";

	public static String readHtmlTemplate(final Context context, final String templatePath) {
		try {
			InputStream is = context.getAssets().open(templatePath);
			// available() is taken as the whole asset size, and the buffer is filled by a single
			// read.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Bytes are decoded with the platform default charset.
			String templateStr = new String(buffer);
			return (TextUtils.isEmpty(templateStr) ? "" : templateStr);
		} catch (IOException e) {
			// A missing asset or read error is logged, and the method falls through to return "".
			Logger.logError(TAG, "getHtmlTemplateFileContent :: error opening template file " + e.toString());
		}
		return "";
	}
}
