/*
 * Builds the date filter spinner and turns its selection back into a GlobalFilter date range.
 * initSpinner lists the default ranges from DateRange.getDefaultRanges, then one entry per year
 * from the current year back to the year of the earliest record, and preselects the entry that
 * matches the last saved range. setFilterDate reads the position back, assuming the first five
 * entries are all, custom, last 12, 6 and 3 months in that order, and that any later entry is a
 * year string.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GlobalFilterSpinnerHelper {

    /**
     * Fills the spinner with the default date ranges followed by the years that have records,
     * and selects the last used filter.
     */
    public static void initSpinner(Activity activity, MyCarsSpinner spinner) {

        // The database is opened only to read the earliest record date; close runs in finally even
        // when the query throws.
        MyCarDbAdapter adapter = new MyCarDbAdapter(activity);
        Date date = null;
        try {
            adapter.openReadable();
            date = adapter.getEarliestRecordDate(null);
        } finally {
            adapter.close();
        }

        // Stays at the first entry when nothing matches the saved range.
        int selected = 0;
        DateRange lastDateRange = PreferencesHelper.getInstance().getHolder().getLastFilterlDateRange();
        // some default values
        DateRange dateRanges[];

        dateRanges = DateRange.getDefaultRanges();

        List<String> spinnerItems = new ArrayList<String>();
        int i = 0;
        for (; i < dateRanges.length; i++) {
            spinnerItems.add(activity.getText(dateRanges[i].getI18Key()).toString());

            // Any saved custom range selects the custom entry whatever its dates, since that entry
            // carries no dates of its own.
            if (dateRanges[i].equals(lastDateRange) ||
                    (lastDateRange != null && dateRanges[i].isCustom() && lastDateRange.isCustom())) {
                selected = i;
            }
        }

        // With no records, no year entries are added. i carries on from the count of defaults, so
        // selected indexes the whole list. For example, an earliest record three years back
        // appends four entries: the current year and the three before it. The do-while adds the
        // current year even when the earliest record is later.
        if (date != null) {
            int year = DateUtils.getCurrentYearValue();
            int firstYear = DateUtils.getYearValue(date);
            do {
                String yearValue = Integer.toString(year);
                spinnerItems.add(yearValue);
                // Years are matched on the saved range's toString form, "YEAR/" followed by the
                // year.
                if (lastDateRange != null && ("YEAR/" + yearValue).equals(lastDateRange.toString())) {
                    selected = i;
                }
                i++;

            } while (--year >= firstYear);
        }

        ArrayAdapter<String> spinnerArrayAdapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(activity,
                spinnerItems);
        spinner.setAdapter(spinnerArrayAdapter);
        // Position 0 is not set explicitly, so the spinner keeps whatever it shows after
        // setAdapter.
        if (selected != 0) {
            spinner.setSelection(selected);
        }
    }

    public static void setCustomDate(Date from, Date to) {
        GlobalFilter.getInstance().setCustomDate(from, to);
    }

    /**
     * The position checks here must stay in step with the order of DateRange.getDefaultRanges used
     * by initSpinner, or a selection maps to the wrong range.
     */
    public static void setFilterDate(MyCarsSpinner spinner) {
        GlobalFilter filter = GlobalFilter.getInstance();

        if (spinner.getSelectedItemPosition() == 0) {
            filter.setAllDates();

        } else if (1 == spinner.getSelectedItemPosition()) {
            filter.setCustomDateDefault();

        } else if (2 == spinner.getSelectedItemPosition()) {
            filter.setLast12Months();

        } else if (3 == spinner.getSelectedItemPosition()) {
            filter.setLast6Months();

        } else if (4 == spinner.getSelectedItemPosition()) {
            filter.setLast3Months();

        } else {
            // it is a specific year
            filter.setYear(Integer.valueOf((String) spinner.getSelectedItem()));
        }

    }

}
