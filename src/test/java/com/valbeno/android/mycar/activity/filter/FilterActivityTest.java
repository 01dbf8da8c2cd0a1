/*
 * Drives FilterActivity under Robolectric and checks what its Search button writes into the shared
 * GlobalFilter singleton. Each test starts from a filter reset to all dates and item type 0, sets
 * the type spinner, a range button or the typed date fields, then clicks search and reads the
 * filter back. The filter is a singleton, so values written by one activity stay in place for the
 * next activity built in the same test. The second test relies on this when a new activity clears
 * the range.
 */
package com.valbeno.android.mycar.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * The same singleton the activity writes to, so the assertions read exactly what the search
     * click stored.
     */
    private final GlobalFilter filter = GlobalFilter.getInstance();
    private FilterActivity activity;

    @Before
    public void open() {
        // The reset comes before the activity is built, so any values the activity loads from the
        // filter at creation come from a known state rather than from an earlier test.
        filter.setAllDates();
        filter.setItemType(0);
        activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
    }

    @Test
    public void searchAppliesTheRecordTypeAndTheDatesAndReturnsOk() {
        ((Spinner) activity.findViewById(R.id.item_type_spinner)).setSelection(3);
        // The range button fills the from field. Its text is captured before searching so it can
        // be compared with the stored from date in the same short, full-year format.
        activity.findViewById(R.id.last_3_months_button).performClick();
        String from = ((EditText) activity.findViewById(R.id.from_date_text_view)).getText().toString();
        activity.findViewById(R.id.search_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(3, filter.getItemType());
        assertFalse(filter.isAllDates());
        assertEquals(from, filter.getFormattedFromDate(DateType.SHORT_DATE_FULL_YEAR));
        // For the last-3-months button the till date is expected to be today, formatted the same
        // way as the field.
        assertEquals(DateUtils.formatUserDate(new Date(), DateType.SHORT_DATE_FULL_YEAR),
                filter.getFormattedTillDate(DateType.SHORT_DATE_FULL_YEAR));
    }

    @Test
    public void typedDatesCoverWholeDaysAndClearedDatesMeanAllDates() {
        Calendar day = Calendar.getInstance();
        // 10 March 2024 at 15:30. Formatting to a date-only string drops the time, so the checks
        // that follow show the typed days being widened: from to hour 0 and till to hour 23 of day
        // 10.
        day.set(2024, Calendar.MARCH, 10, 15, 30, 0);
        String text = DateUtils.formatUserDate(day.getTime(), DateType.SHORT_DATE_FULL_YEAR);
        ((EditText) activity.findViewById(R.id.from_date_text_view)).setText(text);
        ((EditText) activity.findViewById(R.id.till_date_text_view)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
        Calendar from = Calendar.getInstance(), till = Calendar.getInstance();
        from.setTime(filter.getFromDate());
        till.setTime(filter.getTillDate());
        assertEquals(10, from.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, till.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, till.get(Calendar.HOUR_OF_DAY));

        // A second activity shares the same filter. Clearing its range and searching must turn the
        // filter back to all dates, even though the typed days were stored just before.
        FilterActivity other = Robolectric.buildActivity(FilterActivity.class).setup().get();
        other.findViewById(R.id.clear_date_range).performClick();
        other.findViewById(R.id.search_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertTrue(filter.isAllDates());
    }

    @Test
    public void aTillDateAloneFiltersUpToThatDay() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 10, 15, 30, 0);
        String text = DateUtils.formatUserDate(day.getTime(), DateType.SHORT_DATE_FULL_YEAR);
        ((EditText) activity.findViewById(R.id.from_date_text_view)).setText("");
        ((EditText) activity.findViewById(R.id.till_date_text_view)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
        // An empty from field leaves no from date at all, while the till date is still stretched
        // to the last hour of its day.
        assertNull(filter.getFromDate());
        Calendar till = Calendar.getInstance();
        till.setTime(filter.getTillDate());
        assertEquals(10, till.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, till.get(Calendar.HOUR_OF_DAY));
    }
}
