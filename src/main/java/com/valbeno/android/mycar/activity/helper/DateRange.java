/*
 * Models a reporting period as a range kind plus an extra string and turns it into concrete start
 * and end dates. For YEAR the extra is the year number; for CUSTOM it is "from/till" in DB
 * short-date form, and either side may be empty. toString writes "KIND/extra" and valueOf reads it
 * back. Relative kinds are evaluated when getFromDate or getTillDate is called, so the same object
 * yields different dates on different days; ALL gives null for both.
 */
package com.valbeno.android.mycar.activity.helper;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class DateRange {

    private Range range;

    private String extraInfo;

    private static final String EMPTY = "";

    private enum Range {

        /**
         * Each kind carries the string resource id used to label it.
         */
        ALL(R.string.all),
        LAST_12_MONTHS(R.string.last12Months),
        LAST_6_MONTHS(R.string.last6Months),
        LAST_3_MONTHS(R.string.last3Months),
        YEAR(R.string.year),
        CUSTOM(R.string.custom) ;

        int i18Key;

        Range(int i18key) {
            this.i18Key = i18key;
        }
    };

    /**
     * Range is private, so other classes cannot name a Range value and build instances through the
     * factories or valueOf.
     */
    public DateRange(Range range, String extraInfo){
        this.extraInfo = extraInfo;
        this.range = range;
    }

    public static DateRange getAll(){
        return new DateRange(Range.ALL, EMPTY);
    }

    public static DateRange getCustom(Date from, Date till){
        return new DateRange(Range.CUSTOM, buildExtraCustomDates(from, till));
    }

    public static DateRange[] getDefaultRanges(){
        return new DateRange[]{getAll(), getCustom(DateUtils.getDateCurrentMonth(), new Date()), getLast12M(), getLast6M(), getLast3M()};
    }

    public static DateRange getLast12M(){
        return new DateRange(Range.LAST_12_MONTHS, EMPTY);
    }

    public static DateRange getLast3M(){
        return new DateRange(Range.LAST_3_MONTHS, EMPTY);
    }

    public static DateRange getLast6M(){
        return new DateRange(Range.LAST_6_MONTHS, EMPTY);
    }

    public static DateRange getYear(String year){
        return new DateRange(Range.YEAR, year);
    }

    /**
     * The text before the first '/' must be a Range constant name, or Range.valueOf throws;
     * everything after that '/' is kept verbatim as the extra. Example: "CUSTOM/<from>/<till>"
     * gives CUSTOM with extra "<from>/<till>", and "ALL" gives ALL with a null extra.
     */
    public static DateRange valueOf(String stringRepresentation){

        StringTokenizer st = new StringTokenizer(stringRepresentation, "/");

        Range r = Range.valueOf(st.nextToken());

        String customDateRange = null;

        if (st.hasMoreTokens()) {
            customDateRange =  stringRepresentation.substring(stringRepresentation.indexOf('/') + 1);
        }

        return new DateRange(r, customDateRange);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DateRange dateRange = (DateRange) o;

        if (range != dateRange.range) return false;

        // Null and empty extras count as equal; hashCode agrees, since "".hashCode() is 0, the
        // same value used for null.
        if (StringUtils.isNotEmpty(extraInfo)) {
            return extraInfo.equals(dateRange.extraInfo);
        } else {
            return StringUtils.isEmpty( dateRange.extraInfo );
        }

    }

    public Date[] getCustomDates() {
        Date[] result = new Date[2];

        if (StringUtils.isNotEmpty(extraInfo)) {
            StringTokenizer st = new StringTokenizer(extraInfo, "/");

            // A leading '/' means there is no from date; without this check the till token would
            // be read as the from date. Example: "/<till>" leaves result[0] null and fills
            // result[1].
            if (!extraInfo.startsWith("/") && st.hasMoreTokens()) {
                String firstDate = st.nextToken();
                result[0] = DateUtils.parseDBShortDate( firstDate);

                Calendar cal = Calendar.getInstance();
                cal.setTime(result[0]);

                // The from date is moved to the start of its day and the till date (below) to the
                // end of its day, so both boundary days fall fully inside the range.
                DateUtils.setStartOfDay(cal);

                result[0] = cal.getTime();
            }
            if (st.hasMoreTokens()) {
                String firstDate = st.nextToken();
                result[1] = DateUtils.parseDBShortDate( firstDate ) ;

                Calendar cal = Calendar.getInstance();
                cal.setTime(result[1]);

                DateUtils.setEndOfDay(cal);

                result[1] = cal.getTime();
            }
        }

        return result;
    }

    public Date getFromDate() {
        if (Range.LAST_12_MONTHS.equals(range)) {
            return DateUtils.getDateLast12Months();
        } else if (Range.LAST_6_MONTHS.equals(range)) {
            return DateUtils.getDateLast6Months();
        } else if (Range.LAST_3_MONTHS.equals(range)) {
            return DateUtils.getDateLast3Months();
        } else if (Range.YEAR.equals(range)) {
            Calendar c = Calendar.getInstance();

            // The extra must be a number, or parseInt throws NumberFormatException; these set
            // calls do not clear milliseconds, which keep the current time's value.
            c.set(Calendar.YEAR, Integer.parseInt(extraInfo));

            c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);

            return c.getTime();
        } else if (Range.CUSTOM.equals(range)) {
            return getCustomDates()[0];
        }

        return null;
    }

    public int getI18Key() {
        return range.i18Key;
    }

    public Date getTillDate() {
        if (Range.LAST_12_MONTHS.equals(range)
                || Range.LAST_6_MONTHS.equals(range)
                || Range.LAST_3_MONTHS.equals(range)
        ) {
            return DateUtils.getTodayEndOfDay();
        } else if (Range.YEAR.equals(range)) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, Integer.parseInt(extraInfo));

            // Last second of the year, the counterpart of January 1 00:00:00 in getFromDate.
            c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59);

            return c.getTime();
        } else if (Range.CUSTOM.equals(range)) {
            return getCustomDates()[1];
        }

        return null;
    }

    @Override
    public int hashCode() {
        int result = range.hashCode();
        result = 31 * result + (extraInfo != null ? extraInfo.hashCode() : 0);
        return result;
    }

    public boolean isAll() {
        return Range.ALL.equals(range);
    }

    public boolean isCustom() {
        return Range.CUSTOM.equals(range);
    }

    public boolean isLast3M() {
        return Range.LAST_3_MONTHS.equals(range);
    }

    public boolean isLast6M() {
        return Range.LAST_6_MONTHS.equals(range);
    }

    @Override
    public String toString() {

        // An empty extra drops the '/' entirely, so "ALL" round-trips through valueOf.
        String extraValue = StringUtils.isEmpty(extraInfo)? EMPTY : "/" + extraInfo;

        return  range.toString() + extraValue;
    }


    /**
     * The '/' is always written, so a missing side leaves an empty half: only a till date gives
     * "/<till>", and only a from date gives "<from>/".
     */
    private static String buildExtraCustomDates(Date from, Date till){
        StringBuilder result = new StringBuilder();

        if(from != null) {
            result.append( DateUtils.formatDBShortDate(from));
        }
        result.append("/");
        if(till != null) {
            result.append( DateUtils.formatDBShortDate(till));
        }
        return result.toString();
    }

}
