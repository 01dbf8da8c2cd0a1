/*
 * Escapes and unescapes the five XML special characters through two parallel arrays, in which
 * CHARS[i] maps to ENTITIES[i].
 */
package com.valbeno.android.utils;

public class XMLUtils {

    private static final String[] CHARS = {"&", "<", ">", "\"", "'"};
    private static final String[] ENTITIES = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};

    /** Replaces the XML special characters with their entities ('&amp;' first). */
    public static String escapeSpecialChars(String escape) {
        if (escape == null) {
            return null;
        }
        for (int i = 0; i < CHARS.length; i++) {
            // Because '&' is replaced first, the '&' of entities added later is not escaped again:
            // "<" becomes "&lt;", not "&amp;lt;".
            escape = escape.replace(CHARS[i], ENTITIES[i]);
        }
        return escape;
    }

    /** Inverse of {@link #escapeSpecialChars(String)} ('&amp;' last). */
    public static String parseSpecialChars(String parse) {
        if (parse == null) {
            return null;
        }
        for (int i = CHARS.length - 1; i >= 0; i--) {
            // Walking backwards turns "&amp;" back last, so "&amp;lt;" yields "&lt;" and not "<".
            parse = parse.replace(ENTITIES[i], CHARS[i]);
        }
        return parse;
    }
}
