package com.valbeno.android.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.valbeno.android.mycar.io.SDCardAccess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This is the logging class.
 *
 */
public class CrashLogger {

    /**
     * Log a simple error message.
     *
     * @param context  The application context.
     * @param tag      The log entry tag.
     * @param message  The log message to record.
     * @param fileName the name of the log file.
     */
    public static void e(Context context, String tag, String message, String fileName) {
        // Test to ensure that error level messages are logged for this tag.
        if (Log.isLoggable(tag, Log.ERROR)) {
            if (Log.e(tag, message) > 0) { // Only write to the file if something was logged.
                logToFile(context, tag, message, fileName);
            }
        }
    }

    /**
     * Log a simple error message.
     *
     * @param context  The application context.
     * @param tag      The log entry tag.
     * @param message  The log message to record.
     * @param ex       The exception to include in the log entry.
     * @param fileName The name of the log file.
     */
    public static void e(Context context, String tag, String message, Throwable ex, String fileName) {
        // Test to ensure that error level messages are logged for this tag.
        if (Log.isLoggable(tag, Log.ERROR)) {
            if (Log.e(tag, message, ex) > 0) { // Only write to the file if something was logged.
                // The stack trace follows a CRLF, so one file entry can span several lines.
                logToFile(context, tag, message + "\r\n" + Log.getStackTraceString(ex), fileName);
            }
        }
    }

    /**
     * Gets the datetime stamp for the log.
     *
     * @return The date and time stamp.
     */
    private static String getDateTimeStamp() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // A fixed locale keeps the stamp format the same whatever the device locale; SHORT date
        // with LONG time.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.CANADA_FRENCH);
        return dateFormat.format(date);
    }

    /**
     * Log an informational message.
     *
     * @param context  The application context.
     * @param tag      The log entry tag.
     * @param message  The log message to record.
     * @param fileName the name of the log file.
     */
    public static void i(Context context, String tag, String message, String fileName) {
        // Test to ensure that error level messages are logged for this tag.
        if (Log.isLoggable(tag, Log.ERROR)) {
            // Gated on ERROR-level loggability, like the error methods.
            if (Log.i(tag, message) > 0) {   // Only write to the file if something was logged.
                logToFile(context, tag, message, fileName);
            }
        }
    }

    /**
     * Log the error messages out to a file.
     *
     * @param context  The application context.
     * @param tag      The log entry tag.
     * @param message  The log message to record.
     * @param fileName the name of the log file.
     */
    private static void logToFile(Context context, String tag, String message, String fileName) {
        try {
            // The file sits in the support directory; FileWriter opens in append mode so entries
            // accumulate across calls.
            File logFile = new File(SDCardAccess.getSupportDir(), fileName);
            // Test to see if the file exists.
            if (!logFile.exists()) {
                logFile.createNewFile(); // Create the log file -- initialize it.
            }
            BufferedWriter output = new BufferedWriter(new FileWriter(logFile, true));
            // "%1s" is a minimum width of 1, not an argument index, so it acts as "%s"; tag "DB"
            // and message "x" give "<stamp> [DB]:x" plus CRLF.
            output.write(String.format("%1s [%2s]:%3s\r\n", getDateTimeStamp(), tag, message));
            output.close();
            // Make the log file known to the media scanner.
            MediaScannerConnection.scanFile(context, new String[]{logFile.toString()}, null, null);
        } catch (IOException e) {
            // The failure is only reported to logcat and never thrown to the caller.
            Log.e("CrashLogger", "Unable to log exception to file.");
        }
    }
}
