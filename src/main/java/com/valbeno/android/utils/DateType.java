package com.valbeno.android.utils;

/**
 * Date formats shown to the user.
 */
public enum DateType {
    /**
     * DateUtils.getUserPattern maps each type to a pattern; SHORT_DATE_FULL_YEAR is the preference
     * pattern unchanged.
     */
    DATETIME, SHORT_DATE, SHORT_DATE_FULL_YEAR, YEAR_MONTH
}
