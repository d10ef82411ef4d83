/*
 * Maps a six-bit symbol index to its character in LzwCompressor's alphabet table.
 */
package com.aldabex.mobile.fortersdk.utils;

final class CharTableLookup extends LzwCompressor.CharLookup {
    @Override
    public char symbolAt(int idx) {
        return LzwCompressor.alphabet[idx];
    }
}
