/*
 * Null-tolerant emptiness checks: null and the zero-length string both count as empty, while
 * whitespace does not.
 */
package com.valbeno.android.utils;

public class StringUtils {

    public static final String EMPTY = "";

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
