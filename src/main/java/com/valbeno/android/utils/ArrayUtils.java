/*
 * Joins strings with a bare comma, {"a", "b"} giving "a,b", and maps a null array to
 * StringUtils.EMPTY.
 */
package com.valbeno.android.utils;

import android.text.TextUtils;

public class ArrayUtils {

    public static String toCommaSeparatedString(String[] values) {
        return values == null ? StringUtils.EMPTY : TextUtils.join(",", values);
    }
}
