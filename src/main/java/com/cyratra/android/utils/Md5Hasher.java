/*
 * Returns the MD5 digest of a string's bytes as lowercase hex, or "" if MD5 is unavailable.
 */
package com.cyratra.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
	public static String md5(final String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset; input must not be null.
			md.update(input.getBytes());
			byte[] bytes = md.digest();
			StringBuilder stringBuilder = new StringBuilder();
			for(byte b : bytes){
				// Masking maps the signed byte to 0–255: -1 gives "ff" and 10 gives "a", which is
				// padded below to "0a". 16 bytes therefore yield 32 hex characters.
				String bt = Integer.toHexString(b & 0xFF);
				while (bt.length() < 2) {
					bt = "0" + bt;
				}
				stringBuilder.append(bt);
			}
			return stringBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}
}
