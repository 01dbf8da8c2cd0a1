package com.valbeno.android.utils;

/**
 * User date formats, matching the values of the "dateFormat" preference.
 */
public enum UserDateFormat {
    /**
     * SimpleDateFormat letters: MM is the month (mm would be minutes), yyyy the four-digit year.
     */
    PATTERN_1("dd.MM.yyyy"), PATTERN_2("MM.dd.yyyy"), PATTERN_3("yyyy.MM.dd"),
    PATTERN_4("dd/MM/yyyy"), PATTERN_5("MM/dd/yyyy"), PATTERN_6("yyyy/MM/dd");

    private final String pattern;

    UserDateFormat(String pattern) {
        this.pattern = pattern;
    }

    /** @return the SimpleDateFormat pattern of the date */
    public String getPattern() {
        return pattern;
    }
}
