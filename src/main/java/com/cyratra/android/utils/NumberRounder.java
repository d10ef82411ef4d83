package com.cyratra.android.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

class NumberRounder {

    /**
     * Rounds a double using {@link RoundingMode#HALF_UP} up to the wanted precision
     *
     * @param value - the input value to be rounded
     * @param precision - the number of digits from the dot to be shown
     * @return the rounded value per input
     */
    static double roundHalfUp(double value, int precision) {
        // Locale.US fixes "." as the decimal separator, so parseDouble can read the output. For
        // example, 1.25 at precision 1 gives "1.3" and then 1.3.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(precision);
        nf.setMinimumFractionDigits(precision);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        // grouping separators would make the result unparsable
        nf.setGroupingUsed(false);
        String dString = nf.format(value);
        return Double.parseDouble(dString);
    }
}
