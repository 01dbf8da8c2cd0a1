/*
 * Seeds three refuels, hosts GlobalStatsFragment, and waits until the refuel count reads 3. The
 * tests read the summary views, follow the fuel efficiency zoom to its chart, and change the date
 * spinner. They also check that a custom range survives a fresh GlobalFilter read back from
 * preferences. The teardown returns the shared filter to all dates before destroying the host.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.chart.ChartList;
import com.valbeno.android.mycar.chart.FuelEfficiencyReport;
import com.valbeno.android.mycar.chart.IChart;
import com.valbeno.android.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GlobalStatsFragmentTest {

    /**
     * Not final because the last test swaps in a new fragment for the simulated next run.
     */
    private GlobalStatsFragment fragment = new GlobalStatsFragment();
    private ActivityController<TabsTestData.TabHost> host;

    @Before
    public void showTheSummaryTab() throws Exception {
        TabsTestData.threeRefuels();
        host = TabsTestData.host(fragment);
        shown(R.id.refuel_count, "3");
    }

    @After
    public void close() {
        // Date choices made in a test stay in the singleton, so they are cleared before other
        // tests run.
        GlobalFilter.getInstance().setAllDates();
        host.destroy();
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void shown(int id, String value) throws InterruptedException {
        // Polls because the statistics load asynchronously after the fragment or filter changes.
        TabsTestData.until(() -> value.equals(text(id)));
        assertEquals(value, text(id));
    }

    @Test
    public void showsTheStatisticsOfTheRefuelsAndZoomsOnTheFuelEfficiency() {
        assertEquals("1", text(R.id.cars_count));
        // Keeps digits only, so units and separators do not matter. 1000 + 500 + 600 km gives
        // 2100. The text itself is the failure message.
        assertTrue(text(R.id.total_distance), text(R.id.total_distance).replaceAll("\\D", "").startsWith("2100"));
        // the refuels' cost: 105 l at 1.5, rounded
        assertEquals("158", text(R.id.total_cost).replaceAll("\\D", ""));
        View start = fragment.getView().findViewById(R.id.fuel_efficiency_separator_start);
        ViewGroup panel = (ViewGroup) start.getParent();
        // The petrol row is the child placed right after the start separator in the same panel.
        View petrol = panel.getChildAt(panel.indexOfChild(start) + 1);
        assertEquals("Petrol", ((TextView) petrol.findViewById(R.id.label)).getText().toString());
        // 2100 km over 105 l gives an average of 20.
        assertEquals("20", ((TextView) petrol.findViewById(R.id.average)).getText().toString());

        fragment.getView().findViewById(R.id.fuel_efficiency_zoom).performClick();
        Intent chart = shadowOf(host.get()).getNextStartedActivity();
        // The zoom intent carries the chart's index in the ChartList array under "chart". The -1
        // fallback would fail the lookup.
        IChart[] charts = ChartList.getCharts(host.get());
        int index = chart.getIntExtra("chart", -1);
        assertTrue(charts[index] instanceof FuelEfficiencyReport);
        assertEquals(charts[index].getChartActivityClass().getName(), chart.getComponent().getClassName());
    }

    @Test
    public void theDateFilterReloadsTheStatistics() throws Exception {
        Spinner dates = fragment.getView().findViewById(R.id.filterDate);
        dates.setSelection(4); // last 3 months: the refuels are of January 2024
        shown(R.id.refuel_count, "0");
        // A preset range keeps the custom date fields hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.customDates).getVisibility());
        dates.setSelection(0); // all dates
        shown(R.id.refuel_count, "3");
        dates.setSelection(1); // custom dates: their fields show
        // Runs pending main-looper work so the visibility change from the selection has happened
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.customDates).getVisibility());
    }

    @Test
    public void aCustomDateRangeKeepsItsEndDateOnTheNextRun() throws Exception {
        // 5 to 15 January 2024 contains exactly one of the refuels.
        GlobalFilter.getInstance().setCustomDate(DateUtils.parseDBShortDate("2024-01-05"),
                DateUtils.parseDBShortDate("2024-01-15"));
        shown(R.id.refuel_count, "1");
        // next run: the filter is read back from the preferences
        ReflectionHelpers.setStaticField(GlobalFilter.class, "instance", null);
        // Clearing the static instance makes the next getInstance rebuild the filter. Showing a
        // new fragment then proves the stored range, including its 15 January end, still selects
        // one refuel.
        host.destroy();
        fragment = new GlobalStatsFragment();
        host = TabsTestData.host(fragment);
        shown(R.id.refuel_count, "1");
    }
}
