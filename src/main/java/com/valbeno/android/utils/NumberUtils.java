package com.valbeno.android.utils;

import java.text.DecimalFormatSymbols;

public class NumberUtils {

    private static final double EPSILON = 0.0001d;

    /**
     * @return -1, 0 or 1 as d1 is lower than, equal to (within a small tolerance) or greater than d2
     */
    public static int compareDouble(double d1, double d2) {
        // Differences under 0.0001 count as equal: compareDouble(1.00005, 1.0) is 0, so rounding
        // noise never decides the sign.
        if (Math.abs(d1 - d2) < EPSILON) {
            return 0;
        }
        return d1 < d2 ? -1 : 1;
    }

    /**
     * Cuts the last <code>count</code> characters of a formatted number, so that the user only types them.
     *
     * @param integerPart true to drop the decimal part first, so that digits of the integer part are cut
     */
    public static String removeTrailingDigits(String number, int count, boolean integerPart) {
        if (number == null || count <= 0) {
            return number;
        }
        String value = number;
        // The separator is the default locale's. "1234.56" with count 2 gives "12" when
        // integerPart is true and "1234." when false. An input no longer than count gives an empty
        // string.
        int sep = value.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        if (integerPart && sep >= 0) {
            value = value.substring(0, sep);
        }
        return value.length() <= count ? StringUtils.EMPTY : value.substring(0, value.length() - count);
    }
}
