/*
 * Checks that text packed by the compressor comes back unchanged through the event collector's
 * decompress for empty, one- and two-character, repetitive and wide-character input, and that
 * every packed string ends with a space character.
 */
package com.aldabex.mobile.fortersdk.utils;

import static org.junit.Assert.assertEquals;

import collector.EventCollector;
import java.util.Random;
import org.junit.Test;

public class LzwCompressorTest {
    @Test
    public void roundTripsEmptyRepetitiveAndWideCharacters() {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            json.append("{\"type\":\"app/active\",\"n\":").append(i).append('}');
        }
        Random random = new Random(7);
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            // The wide range tops out at 0xD0FF, below the surrogate block, so no lone surrogate
            // halves are produced; the seed of 7 keeps the input the same on every run.
            wide.append((char) (random.nextBoolean() ? 'a' + random.nextInt(4) : 0x100 + random.nextInt(0xD000)));
        }
        for (String text : new String[] {"", "a", "ab", "aaaaaaa", "café 中文 \uD83D\uDE00", json.toString(), wide.toString()}) {
            String packed = LzwCompressor.compress(text);
            assertEquals(' ', packed.charAt(packed.length() - 1));
            assertEquals(text, EventCollector.decompress(packed));
        }
    }
}
