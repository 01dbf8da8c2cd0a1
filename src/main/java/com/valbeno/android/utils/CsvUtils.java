package com.valbeno.android.utils;

public class CsvUtils {

    /**
     * The input must not be null. A"B becomes A""B, and parseSpecialChars reverses this. A quote
     * is not a regex metacharacter, so replaceAll matches it literally.
     */
    public static String escapeSpecialChars(String escape) {
        // Double quotes '"' must be escaped by one more '"'
        // In order to do so, just replace one by the escaped string
        if (escape.contains("\"")) {
            return escape.replaceAll("\"", "\"\"");
        } else {
            return escape;
        }
    }

    public static String parseSpecialChars(String parse) {
        // Need to check for escaped double quotes in order to convert them back to one double quotes
        // When reading csv files, two '""' means one escaped double quotes
        // In order to parse, just replace escaped string by one double quotes
        if (parse.contains("\"\"")) {
            return parse.replaceAll("\"\"", "\"");
        } else {
            return parse;
        }
    }

}
