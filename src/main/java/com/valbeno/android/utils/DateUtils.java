/*
 * Converts between Date values and the two text forms the app uses. Stored dates and file or rate
 * stamps use fixed Locale.US patterns. User-facing dates use a pattern built by getUserPattern
 * from preferences. Every parse goes through parse, which tries patterns in order and returns null
 * instead of throwing; every format goes through format, which passes null through. The rest is
 * Calendar arithmetic in the default time zone: day bounds, adding fields, period starts, and day
 * or month differences.
 */
package com.valbeno.android.utils;

import com.valbeno.android.mycar.application.PreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. DB dates are ISO-like text (compared as strings by SQL and fed to strftime);
 * user dates follow the "dateFormat" and "use_24h_time_b" preferences.
 */
public class DateUtils {

    /**
     * Zero-padded and largest unit first, so stored strings sort as text in time order, e.g.
     * "2024-03-05 09:00:00" < "2024-11-01 00:00:00".
     */
    private static final String DB_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String DB_DATE_MINUTES = "yyyy-MM-dd HH:mm";
    private static final String DB_SHORT_DATE = "yyyy-MM-dd";
    private static final String DB_YEAR_MONTH = "yyyy-MM";
    /**
     * 86,400,000 ms; daysBetween divides by it after moving both dates to local clock time.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A new SimpleDateFormat per call, so no formatter state is shared between threads; a null
     * date yields null instead of throwing.
     */
    private static String format(Date date, String pattern, Locale locale) {
        return date == null ? null : new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Returns null for empty input or when no pattern matches. Patterns are tried in the given
     * order and the first that parses wins. SimpleDateFormat.parse(String) need not consume the
     * whole text, so callers list longer patterns first; otherwise a date-only pattern would
     * accept "2024-03-05 10:30:00" and drop the time.
     */
    private static Date parse(String value, Locale locale, String... patterns) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        for (String pattern : patterns) {
            try {
                // The input is trimmed before each attempt; a ParseException only moves the loop
                // on to the next pattern.
                return new SimpleDateFormat(pattern, locale).parse(value.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public static String formatDBDate(Date date) {
        // Locale.US keeps ASCII digits whatever the device language.
        return format(date, DB_DATE, Locale.US);
    }

    public static String formatDBDate(long millis) {
        return formatDBDate(new Date(millis));
    }

    public static Date parseDBDate(String value) {
        // "2024-03-05" fails the first two patterns at the missing time and then parses with
        // DB_SHORT_DATE as local midnight.
        return parse(value, Locale.US, DB_DATE, DB_DATE_MINUTES, DB_SHORT_DATE);
    }

    public static String formatDBShortDate(Date date) {
        return format(date, DB_SHORT_DATE, Locale.US);
    }

    public static Date parseDBShortDate(String value) {
        return parse(value, Locale.US, DB_SHORT_DATE);
    }

    public static String formatYearMonthDBDate(Date date) {
        return format(date, DB_YEAR_MONTH, Locale.US);
    }

    public static Date parseYearMonthDBDate(String value) {
        return parse(value, Locale.US, DB_YEAR_MONTH);
    }

    public static String formatRateDate(Date date) {
        // Compact day stamp with no separators, e.g. 5 March 2024 gives "20240305".
        return format(date, "yyyyMMdd", Locale.US);
    }

    /**
     * Starts from the user's date format, or UserDateFormat.PATTERN_1 when the helper or its
     * format is null, then adapts it to the type. SHORT_DATE_FULL_YEAR reaches default and uses
     * the pattern unchanged.
     */
    private static String getUserPattern(DateType type) {
        PreferencesHelper helper = PreferencesHelper.getInstance();
        UserDateFormat userFormat = helper == null ? null : helper.getHolder().getDateFormat();
        String date = (userFormat == null ? UserDateFormat.PATTERN_1 : userFormat).getPattern();
        switch (type) {
            case SHORT_DATE:
                // Two-digit year, e.g. "dd/MM/yyyy" becomes "dd/MM/yy".
                return date.replace("yyyy", "yy");
            case YEAR_MONTH:
                // The separator is the first non-letter, e.g. "dd.MM.yyyy" leaves "..", so ".";
                // year-first patterns stay year-first, giving "MM.yyyy" here and "yyyy-MM" for
                // "yyyy-MM-dd".
                String sep = date.replaceAll("[a-zA-Z]", "").substring(0, 1);
                return date.startsWith("y") ? "yyyy" + sep + "MM" : "MM" + sep + "yyyy";
            case DATETIME:
                // With no helper the time is 24-hour " HH:mm"; otherwise the preference chooses
                // between that and " hh:mm a", a 12-hour clock with AM/PM marker.
                return date + (helper == null || helper.getHolder().is24hEnabled() ? " HH:mm" : " hh:mm a");
            default:
                return date;
        }
    }

    public static String formatUserDate(Date date, DateType type) {
        // Device locale, so month names and AM/PM markers follow the user's language. Null gives
        // StringUtils.EMPTY, unlike format.
        return date == null ? StringUtils.EMPTY : format(date, getUserPattern(type), Locale.getDefault());
    }

    public static String formatUserDate(long millis, DateType type) {
        return formatUserDate(new Date(millis), type);
    }

    public static Date parseUserDate(String value, DateType type) {
        // The type's pattern is tried first, then the full-year date, so a plain date typed where
        // a datetime is expected still parses, as midnight.
        return parse(value, Locale.getDefault(), getUserPattern(type), getUserPattern(DateType.SHORT_DATE_FULL_YEAR));
    }

    public static String convertDbToUserDate(String dbDate, DateType type) {
        // Empty or unparsable DB text ends as StringUtils.EMPTY.
        return formatUserDate(parseDBDate(dbDate), type);
    }

    public static String getNow(DateType type) {
        return formatUserDate(new Date(), type);
    }

    /** @return the current day, as stored in the statistics table */
    public static String getNowSystem() {
        // Today in the default zone, as yyyy-MM-dd.
        return formatDBShortDate(new Date());
    }

    /** @return today as a short date string (the date of an exchange rate) */
    public static String getNowShort() {
        return formatDBShortDate(new Date());
    }

    /** @return the current time, to be used in file names */
    public static String getExportNow() {
        // Locale.US digits with no spaces or colons, e.g. "20240305_143000".
        return format(new Date(), "yyyyMMdd_HHmmss", Locale.US);
    }

    /**
     * Changes the given calendar in place; its date and time zone are kept.
     */
    public static void setStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static void setEndOfDay(Calendar cal) {
        // Sets the last millisecond of the day, 23:59:59.999, so an inclusive range ending here
        // covers the whole day.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static Date getTodayStartOfDay() {
        Calendar cal = Calendar.getInstance();
        setStartOfDay(cal);
        return cal.getTime();
    }

    public static Date getTodayEndOfDay() {
        Calendar cal = Calendar.getInstance();
        setEndOfDay(cal);
        return cal.getTime();
    }

    /**
     * Returns a new Date at local midnight of the same day; null passes through.
     */
    public static Date resetHourMinSeconds(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        setStartOfDay(cal);
        return cal.getTime();
    }

    /**
     * Calendar.add keeps results valid: one month after 31 January lands on the last day of
     * February. Null passes through.
     */
    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYears(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * Local midnight on the first day of the current month.
     */
    public static Date getDateCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        setStartOfDay(cal);
        return cal.getTime();
    }

    public static Date getDateLast3Months() {
        // Counted from today's midnight, so from 15 May it gives 15 February at 00:00.
        return addMonths(getTodayStartOfDay(), -3);
    }

    public static Date getDateLast6Months() {
        return addMonths(getTodayStartOfDay(), -6);
    }

    public static Date getDateLast12Months() {
        return addMonths(getTodayStartOfDay(), -12);
    }

    public static int getCurrentYearValue() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Year in the default zone; date must not be null.
     */
    public static int getYearValue(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    public static String getCurrentYear() {
        return Integer.toString(getCurrentYearValue());
    }

    public static String getLastYear() {
        return Integer.toString(getCurrentYearValue() - 1);
    }

    public static String getPreviousYear() {
        // Same value as getLastYear.
        return getLastYear();
    }

    /** @return the month of the date, 0 based as Calendar.MONTH */
    public static int getMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH);
    }

    public static int monthsBetween(Date from, Date till) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(from);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(till);
        // Counts month boundaries and ignores days: 15 Nov 2023 to 1 Feb 2024 gives (2024 - 2023)
        // * 12 + 1 - 10 = 3, and 31 Jan to 1 Feb gives 1.
        return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
    }

    private static long localMillis(Date date) {
        // Adds the zone offset in force at that instant to get wall-clock millis, so a daylight
        // saving change between two dates neither adds nor drops an hour.
        return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
    }

    /** @return the whole days from <code>from</code> to <code>till</code> (negative if till is before), 0 if one is null */
    public static long daysBetween(Date from, Date till) {
        if (from == null || till == null) {
            return 0;
        }
        // Truncates toward zero: 36 hours gives 1 and -36 hours gives -1. Two local midnights
        // across a one-hour spring-forward change are 47 real hours apart but 48 local ones, so
        // the result is 2, not 1.
        return (localMillis(till) - localMillis(from)) / DAY_MILLIS;
    }

    /** @return the calendar days from <code>from</code> to <code>till</code>, ignoring the time of day */
    public static long daysBetweenIgnoreHour(Date from, Date till) {
        // Both dates move to midnight first, so 23:00 one day to 01:00 the next gives 1 instead of
        // 0; a null stays null and yields 0.
        return daysBetween(resetHourMinSeconds(from), resetHourMinSeconds(till));
    }

    public static Date minDate(Date d1, Date d2) {
        // A null argument returns the other one; if the dates are equal, d1 is returned. maxDate
        // follows the same rules.
        return d1 == null ? d2 : (d2 == null || !d2.before(d1) ? d1 : d2);
    }

    public static Date maxDate(Date d1, Date d2) {
        return d1 == null ? d2 : (d2 == null || !d2.after(d1) ? d1 : d2);
    }

    /** Parses a CSV import date, with the long pattern (date and time) first, then the short one. */
    public static Date parseDate(String value, String shortPattern, String longPattern) {
        // The long pattern goes first so a value with a time keeps it; a date-only value falls
        // back to shortPattern.
        return parse(value, Locale.US, longPattern, shortPattern);
    }

    /** @return the "HH:mm" time, or null when it cannot be parsed */
    public static Date parseReminderTime(String time) {
        // Only hours and minutes are parsed, so the Date falls on 1 January 1970 in the default
        // zone.
        return parse(time, Locale.US, "HH:mm");
    }

    /** @return the "HH:mm" backup time, 04:00 when it cannot be parsed */
    public static Date parseBackupTime(String time) {
        Date date = parse(time, Locale.US, "HH:mm");
        // The fallback parses a constant, so the result is never null: null, empty or "abc" all
        // give 04:00.
        return date != null ? date : parse("04:00", Locale.US, "HH:mm");
    }
}
