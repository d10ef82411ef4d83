/*
 * Compresses a string with LZW and packs the variable-width codes into text, six bits per output
 * character, with CharTableLookup mapping each six-bit value to a character of the alphabet table.
 * compress wraps compressWithLookup. That method builds a phrase dictionary while it scans and
 * writes each character's first appearance as a literal: marker code 0 plus 8 bits, or marker 1
 * plus 16 bits. Later occurrences are written as dictionary codes. It ends with code 2 and pads
 * the final symbol with zero bits. Code width starts at two bits and grows by one each time the
 * countdown x reaches zero.
 */
package com.aldabex.mobile.fortersdk.utils;

import java.util.HashMap;
import java.util.HashSet;

public class LzwCompressor {

    private static final HashMap<char[], HashMap<Character, Integer>> dictionaryCache = new HashMap<>();

    /**
     * Null input returns "" with no trailing space; any other input returns the packed symbols
     * followed by one space.
     */
    public static String compress(String data){
        if (data == null) {return "";}
        return compressWithLookup(data, 6, new CharTableLookup())
                + " ";
    }

    /**
     * Worked example for "ab". 'a' is written as 2 marker bits plus 8 bits, and the width then
     * grows to 3. 'b' is flushed as 3 marker bits plus 8 bits. The end code takes 3 bits. That is
     * 24 bits, which make four full symbols, and the padding loop then adds a fifth, all-zero
     * symbol.
     */
    private static String compressWithLookup(String data, int symbolSize, CharLookup lookup) {
        if (data == null) return "";
        // Codes 0, 1 and 2 are reserved for the 8-bit literal marker, the 16-bit literal marker
        // and the end of stream, so dictionary codes start at 3.
        int dictSize = 3;
        HashMap<String, Integer> dictionary = new HashMap<String, Integer>();
        // Holds single characters that already have a code but have not yet been written as a
        // literal; a character's first emission writes it literally and removes it from this set.
        HashSet<String> backlog = new HashSet<>();

        StringBuilder result = new StringBuilder(data.length() / 3);

        String currentStr = "";
        int codeLength = 2;
        // Countdown of codes left at the current width; when it reaches zero it is reset to
        // 2^codeLength and the width grows by one.
        double x = 2.0;
        // Value of the end-of-stream code written after all data.
        int y = 2;
        // Bits already placed in the current output symbol, always 0 to symbolSize-1.
        int counter = 0;
        // Accumulates output bits; the first bit written ends up as the most significant bit of
        // the six-bit symbol.
        int symbol = 0;

        for (int i = 0; i < data.toCharArray().length; i++) {
            String current = String.valueOf(data.toCharArray()[i]);

            // Every new character gets a dictionary code at once, before it has been written as a
            // literal.
            if (!dictionary.containsKey(current)){
                dictionary.put(current, dictSize++);
                backlog.add(current);
            }

            String currentStrAndCurrent = currentStr + current;

            // Greedy longest match: the phrase keeps growing while the extended string is known.
            // Because each new character was just added, an empty currentStr always extends here,
            // so currentStr is never empty in the else branch.
            if (dictionary.containsKey(currentStrAndCurrent)) {
                currentStr = currentStrAndCurrent;
            } else {
                if (backlog.contains(currentStr)) {
                    // Characters below 256 fit in an 8-bit literal; others need the 16-bit form.
                    if (currentStr.charAt(0) < 256) {
                        // Writing codeLength zero bits emits marker code 0.
                        for (int j = 0; j < codeLength; j++) {
                            symbol <<= 1;
                            // After the sixth bit the symbol (0 to 63) is emitted and both
                            // accumulators restart.
                            if (counter == symbolSize - 1) {
                                result.append(lookup.symbolAt(symbol));
                                counter = 0;
                                symbol = 0;
                            } else {
                                counter++;
                            }
                        }

                        int num = currentStr.charAt(0);

                        // Literal bits are written least significant first, as are all codes.
                        for (int j = 0; j < 8; j++) {
                            int res = num & 1;
                            symbol <<= 1;
                            symbol |= res;

                            if (counter == symbolSize - 1) {
                                result.append(lookup.symbolAt(symbol));
                                counter = 0;
                                symbol = 0;
                            } else {
                                counter++;
                            }

                            num >>= 1;
                        }
                    } else {
                        // the first bit of the code is 1, the rest are 0
                        int leadBit = 1;
                        // Writes marker code 1 least significant bit first, so the single 1 bit
                        // comes first.
                        for (int j = 0; j < codeLength; j++) {
                            symbol <<= 1;
                            symbol |= leadBit;
                            if (counter == symbolSize - 1) {
                                result.append(lookup.symbolAt(symbol));
                                counter = 0;
                                symbol = 0;
                            } else {
                                counter++;
                            }
                            leadBit = 0;
                        }

                        int num = currentStr.charAt(0);

                        for (int j = 0; j < 16; j++) {
                            int res = num & 1;
                            symbol <<= 1;
                            symbol |= res;

                            if (counter == symbolSize - 1) {
                                result.append(lookup.symbolAt(symbol));
                                counter = 0;
                                symbol = 0;
                            } else {
                                counter++;
                            }

                            num >>= 1;
                        }
                    }

                    // A literal decrements the countdown here and again after this branch, so a
                    // first occurrence advances the width schedule twice.
                    x--;

                    // With x starting at 2, the width goes from 2 to 3 with x reset to 4, and
                    // after four more decrements from 3 to 4 with x reset to 8.
                    if (x == 0){
                        x = Math.pow(2, codeLength);
                        codeLength++;
                    }

                    backlog.remove(currentStr);
                } else {
                    // currentStr is always a key here, because it was set either from a matched
                    // phrase or from a character that was just added.
                    int index = dictionary.get(currentStr);
                    for (int j = 0; j < codeLength; j++) {
                        symbol <<= 1;
                        int res = index & 1;
                        symbol |= res;
                        if (counter == symbolSize - 1) {
                            result.append(lookup.symbolAt(symbol));
                            counter = 0;
                            symbol = 0;
                        } else {
                            counter++;
                        }
                        index >>= 1;
                    }
                }

                x--;

                if (x == 0){
                    x = Math.pow(2, codeLength);
                    codeLength++;
                }

                // The unmatched phrase becomes the next dictionary code, and matching restarts
                // from the current character.
                dictionary.put(currentStrAndCurrent, dictSize++);
                currentStr = current;
            }
        }

        // Flushes the last pending phrase with the same literal-or-code logic as the loop body,
        // but adds no new dictionary entry.
        if(!currentStr.isEmpty()){
            if (backlog.contains(currentStr)) {
                if (currentStr.charAt(0) < 256) {
                    for (int j = 0; j < codeLength; j++) {
                        symbol <<= 1;
                        if (counter == symbolSize - 1) {
                            result.append(lookup.symbolAt(symbol));
                            counter = 0;
                            symbol = 0;
                        } else {
                            counter++;
                        }
                    }

                    int num = currentStr.charAt(0);

                    for (int j = 0; j < 8; j++) {
                        int res = num & 1;
                        symbol <<= 1;
                        symbol |= res;

                        if (counter == symbolSize - 1) {
                            result.append(lookup.symbolAt(symbol));
                            counter = 0;
                            symbol = 0;
                        } else {
                            counter++;
                        }

                        num >>= 1;
                    }
                } else {
                    // the first bit of the code is 1, the rest are 0
                    int leadBit = 1;
                    for (int j = 0; j < codeLength; j++) {
                        symbol <<= 1;
                        symbol |= leadBit;
                        if (counter == symbolSize - 1) {
                            result.append(lookup.symbolAt(symbol));
                            counter = 0;
                            symbol = 0;
                        } else {
                            counter++;
                        }
                        leadBit = 0;
                    }

                    int num = currentStr.charAt(0);

                    for (int j = 0; j < 16; j++) {
                        int res = num & 1;
                        symbol <<= 1;
                        symbol |= res;

                        if (counter == symbolSize - 1) {
                            result.append(lookup.symbolAt(symbol));
                            counter = 0;
                            symbol = 0;
                        } else {
                            counter++;
                        }

                        num >>= 1;
                    }
                }

                x--;

                if (x == 0){
                    x = Math.pow(2, codeLength);

                    codeLength++;
                }

                backlog.remove(currentStr);
            } else {
                int index = dictionary.get(currentStr);
                for (int j = 0; j < codeLength; j++) {
                    symbol <<= 1;
                    int res = index & 1;
                    symbol |= res;
                    if (counter == symbolSize - 1) {
                        result.append(lookup.symbolAt(symbol));
                        counter = 0;
                        symbol = 0;
                    } else {
                        counter++;
                    }
                    index >>= 1;
                }
            }

            // This decrement can widen the code before the end marker, so the marker uses the
            // width the reader will expect at that point.
            x--;

            if (x == 0){
                x = Math.pow(2, codeLength);


                codeLength++;
            }
        }

        // Writes end code 2 in codeLength bits, least significant bit first.
        for (int j = 0; j < codeLength; j++) {
            symbol <<= 1;
            int res = y & 1;
            symbol |= res;
            if (counter == symbolSize - 1) {
                result.append(lookup.symbolAt(symbol));
                counter = 0;
                symbol = 0;
            } else {
                counter++;
            }

            y >>= 1;
        }

        // Pads with zero bits until the symbol is complete. If counter is already 0, a full
        // all-zero symbol is still emitted, because the loop shifts before it tests.
        while(true) {
            symbol <<= 1;
            if (counter == symbolSize - 1) {
                result.append(lookup.symbolAt(symbol));
                break;
            }

            counter++;
        }

        return result.toString();
    }

    /**
     * Supplies the output character for each six-bit symbol value.
     */
    abstract static class CharLookup {
        public abstract char symbolAt(int idx);
    }

    /**
     * Indexed by the six-bit symbol value, 0 to 63.
     */
    static final char[] alphabet = "aKAmRIHjBy37LlMCTzxtpgVQb0DfU98wkdPJecYGFNhu6-so2+Er$S15viOZqn4XW".toCharArray();

}
