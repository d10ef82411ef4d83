/*
 * Reads a whole byte stream as UTF-8 text into a single string.
 */
package com.aldabex.mobile.fortersdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {
    public static BufferedReader createReader(InputStream s) {
        return new BufferedReader(new InputStreamReader(s, Charset.forName("UTF-8")));
    }

    public static String readAllLines(BufferedReader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;

        // readLine strips line terminators and none are put back, so "a\nb" becomes "ab"; an empty
        // stream yields an empty string.
        while ((line = r.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }

    /**
     * The stream is left open; closing it stays with the caller.
     */
    public static String readStreamToString(InputStream s) throws IOException {
        BufferedReader r = createReader(s);

        return readAllLines(r);
    }
}
