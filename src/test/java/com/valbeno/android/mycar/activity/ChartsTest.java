/*
 * Robolectric tests of the chart screens, driven through real activities and a shared test
 * database. The @Before method stores four full refuels and one bill of 900 for the default car
 * and resets the global date filter to all dates; van adds a second car for the multi-car cases.
 * Tests open a chart screen by its position in ChartList through the "chart" extra and draw its
 * chart view onto a bitmap canvas, so the recorded circles give each point's screen position. They
 * then tap those positions to reach GraphZoomItemActivity and the edit screens. Other tests cover
 * the charts list, chart switching from the menu, the date toggles, legends, pie drill-down, the
 * chart theme preference and monthly figures per car.
 */
package com.valbeno.android.mycar.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.BaseColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.valbeno.android.mycar.activity.fragment.ChartSettingsFragment;
import com.valbeno.android.mycar.activity.fragment.TabsTestData;
import com.valbeno.android.mycar.activity.helper.DateRange;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.chart.BillDetailPieChart;
import com.valbeno.android.mycar.chart.ChartList;
import com.valbeno.android.mycar.chart.CostsLineChart;
import com.valbeno.android.mycar.chart.FuelPriceChart;
import com.valbeno.android.mycar.chart.GraphRawData;
import com.valbeno.android.mycar.chart.GraphMonthlyData;
import com.valbeno.android.mycar.chart.IChart;
import com.valbeno.android.mycar.chart.MonthlyFuelEfficiencyChart;
import com.valbeno.android.mycar.chart.RunningCostPieChart;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChartsTest {

    private Context ctx;
    /**
     * Ids returned by createRefuel, in insertion and date order, so tests can check which record
     * an edit screen receives.
     */
    private final List<Long> refuels = new ArrayList<>();
    /**
     * Name of the first bill type, which the bill uses and which the detail screens are expected
     * to show.
     */
    private String billType;

    @Before
    public void data() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        try {
            String car = CarDao.getDefaultCar(db).getName();
            // fuel efficiency (l/100 km) 4.0, 5.0, 6.67, 10.0
            Object[][] rows = {{"2024-01-01", 1000d, 40d}, {"2024-01-10", 1500d, 25d}, {"2024-01-20", 2100d, 40d},
                    {"2024-02-01", 2500d, 40d}};
            // Every refuel is a full petrol refuel at 1.5, so together the refuels cost (40 + 25 +
            // 40 + 40) × 1.5 = 217.5.
            for (Object[] row : rows) {
                RefuelItemVO r = new RefuelItemVO();
                r.setCarName(car);
                r.setRefuelDate(DateUtils.parseDBDate(row[0] + " 10:00:00"));
                r.setDistanceUser((Double) row[1]);
                r.setQuantityUser((Double) row[2]);
                r.setPrice(1.5);
                r.setFuelType(FuelTypeE.PETROL);
                r.setRefuelType(RefuelTypeE.FULL);
                refuels.add(RefuelDao.createRefuel(db, r, true));
            }
            BillTypeVO type = BillsDao.getAllBillTypes(db).get(0);
            billType = type.getName();
            BillVO bill = new BillVO();
            bill.setCarName(car);
            bill.setBillTypeId(type.getId());
            bill.setDate(DateUtils.parseDBDate("2024-01-15 10:00:00"));
            // A value of 900 at rate 1 makes the bill worth 900 in the default currency; with
            // 217.5 of fuel, the bill's share of running costs is 900 / 1117.5 = 80.5%.
            bill.getCostAmount().setValuePosCurrency(900d);
            bill.getCostAmount().setRateDefault(1d);
            BillsDao.createBill(db, bill);
        } finally {
            db.close();
        }
        // GlobalFilter is a singleton and dateTogglesFilterTheChart narrows it, so it is set to
        // all dates before each test to keep every inserted point in range.
        GlobalFilter.getInstance().setDateRange(DateRange.getAll());
    }

    /** A second car, "Van", with a full refuel of 500 km / 25 l on each date. */
    private void van(String... dates) throws Exception {
        // The car must exist before refuels can name it.
        TabsTestData.addVan();
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        try {
            for (String date : dates) {
                RefuelItemVO r = new RefuelItemVO();
                r.setCarName("Van");
                r.setRefuelDate(DateUtils.parseDBDate(date + " 10:00:00"));
                // Each van refuel covers 500 km on 25 l.
                r.setDistanceUser(500d);
                r.setQuantityUser(25d);
                r.setPrice(1.5);
                r.setFuelType(FuelTypeE.PETROL);
                r.setRefuelType(RefuelTypeE.FULL);
                RefuelDao.createRefuel(db, r, true);
            }
        } finally {
            db.close();
        }
    }

    /**
     * The index in ChartList.getCharts order is what the "chart" extra carries; a class that is
     * not listed fails the test with an AssertionError.
     */
    private int position(Class<?> chartClass) {
        IChart[] charts = ChartList.getCharts(ctx);
        for (int i = 0; i < charts.length; i++) {
            if (charts[i].getClass() == chartClass) {
                return i;
            }
        }
        throw new AssertionError(chartClass);
    }

    private <T extends android.app.Activity> T open(Class<T> screen, int chart) {
        Intent intent = new Intent(ctx, screen).putExtra("chart", chart);
        // setup drives create, start and resume; idling the main looper then runs posted work, so
        // the chart is loaded before the test reads it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Draws the chart view as the screen does; returns the canvas for its drawing history. */
    private static Canvas draw(View view) {
        // The view has no window, so it is laid out by hand at 800 × 480 before it is drawn onto a
        // bitmap canvas of the same size.
        view.layout(0, 0, 800, 480);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void chartsTabListsTheChartsAndOpensTheTappedOne() {
        // the Charts tab's fragment, as CoreTabsFragment makes it, in a toolbar screen
        MyCarsChartsListActivity list = new MyCarsChartsListActivity();
        DrawerFragmentHost main = DrawerFragmentHost.show(list);
        ListView listView = list.getListView();
        // One list row per chart.
        assertEquals(ChartList.getCharts(ctx).length, listView.getAdapter().getCount());

        int pie = position(RunningCostPieChart.class);
        // Tapping the running-cost pie row must start ChartPieActivity with that row's chart
        // index.
        shadowOf(listView).performItemClick(pie);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartPieActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pie, started.getIntExtra("chart", -1));
    }

    @Test
    public void lineChartDrawsTheRefuelsAndSwitchesCharts() {
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, 0);
        assertEquals("Fuel efficiency", chart.getSupportActionBar().getTitle().toString());
        ShadowCanvas canvas = shadowOf(draw(chart.findViewById(R.id.chart)));
        // one point per refuel, left to right by date, higher as its value is higher
        RawData<?> values = ((GraphRawData<?>) ChartList.getCharts(ctx)[0].execute(ctx)).getRawData()[0];
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            float[] p = {canvas.getDrawnCircle(i).centerX, canvas.getDrawnCircle(i).centerY};
            // Circles at the same x as the last kept one are counted once, so each point is kept
            // once.
            if (points.isEmpty() || points.get(points.size() - 1)[0] != p[0]) {
                points.add(p);
            }
        }
        assertEquals(4, points.size());
        for (int i = 1; i < 4; i++) {
            assertTrue(points.get(i - 1)[0] < points.get(i)[0]);
            // Screen y grows downward, so a higher value gives a smaller y: from 4.0 to 5.0 the
            // value difference has sign +1, and the previous y minus the current y is positive
            // too.
            assertEquals(Math.signum(values.getItem(i).mYValue - values.getItem(i - 1).mYValue),
                    Math.signum(points.get(i - 1)[1] - points.get(i)[1]), 0);
        }

        // Per the assertions, menu item 2106 finishes this screen and starts chart 1 in
        // ChartMonthlyActivity.
        shadowOf(chart).clickMenuItem(2106);
        Intent next = shadowOf(chart).getNextStartedActivity();
        assertTrue(chart.isFinishing());
        assertEquals(ChartMonthlyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("chart", -1));

        // A fresh screen, since the first one finished; 2105 from chart 0 wraps to the last chart
        // in the list.
        ChartLineBarActivity again = open(ChartLineBarActivity.class, 0);
        shadowOf(again).clickMenuItem(2105);
        Intent previous = shadowOf(again).getNextStartedActivity();
        assertEquals(ChartList.getCharts(ctx).length - 1, previous.getIntExtra("chart", -1));
        assertEquals(ChartLineBarActivity.class.getName(), previous.getComponent().getClassName());
    }

    @Test
    public void dateTogglesFilterTheChart() {
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, 0);
        chart.findViewById(R.id.last3Months).performClick();
        // The test expects none of the inserted points inside the last three months, so nothing is
        // drawn; allDates brings them back.
        assertEquals(0, shadowOf(draw(chart.findViewById(R.id.chart))).getCirclePaintHistoryCount());
        assertTrue(GlobalFilter.getInstance().isLast3M());
        chart.findViewById(R.id.allDates).performClick();
        assertTrue(shadowOf(draw(chart.findViewById(R.id.chart))).getCirclePaintHistoryCount() > 0);
    }

    @Test
    public void fuelPriceLegendNamesTheFuelOfTheFirstSeries() {
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, position(FuelPriceChart.class));
        // The legend is a square marker, the fuel name of the first series and trailing spaces.
        assertEquals("\u25A0 Petrol   ", ((TextView) chart.findViewById(R.id.line_labels)).getText().toString());
    }

    @Test
    public void pieSliceOfBillsDrillsDownToBillTypes() {
        ChartPieActivity pie = open(ChartPieActivity.class, position(RunningCostPieChart.class));
        TextView legend = pie.findViewById(R.id.line_labels);
        // 900 of 1117.5 rounds to 80.5%.
        assertTrue(legend.getText().toString().startsWith("\u25A0 Bill 80.5%"));
        View view = pie.findViewById(R.id.chart);
        draw(view);
        // the bill slice (900 of 1117.5) covers the left of the pie
        float radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
        // A touch at x = radius / 2, y = radius lands in the left half of the pie at its vertical
        // middle, inside the bill slice.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, radius / 2, radius, 0));
        Intent detail = shadowOf(pie).getNextStartedActivity();
        assertEquals(BillDetailPieChart.class.getName(), detail.getStringExtra("detailPieChartType"));

        // The detail intent is built directly so its legend can be read; with one bill type, that
        // type has 100.0%.
        ChartPieActivity bills = Robolectric.buildActivity(ChartPieActivity.class, detail).setup().get();
        assertEquals("\u25A0 " + billType + " 100.0%   ",
                ((TextView) bills.findViewById(R.id.line_labels)).getText().toString());
    }

    @Test
    public void tapOnAPointOpensItsDetailThenItsEditScreen() {
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, 0);
        View view = chart.findViewById(R.id.chart);
        ShadowCanvas canvas = shadowOf(draw(view));
        // The first drawn circle is the 2024-01-01 refuel, the first point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                canvas.getDrawnCircle(0).centerX, canvas.getDrawnCircle(0).centerY, 0));
        Intent zoom = shadowOf(chart).getNextStartedActivityForResult().intent;
        assertEquals(GraphZoomItemActivity.class.getName(), zoom.getComponent().getClassName());

        GraphZoomItemActivity detail = Robolectric.buildActivity(GraphZoomItemActivity.class, zoom).setup().get();
        TextView date = detail.findViewById(R.id.date);
        assertEquals(DateUtils.formatUserDate(DateUtils.parseDBDate("2024-01-01 10:00:00"), DateType.DATETIME),
                date.getText().toString());
        // Two taps move the index from 0 to 2, so edit receives the id of the third refuel.
        detail.findViewById(R.id.next).performClick();
        detail.findViewById(R.id.next).performClick();
        detail.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(RefuelItemActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((long) refuels.get(2), edit.getLongExtra(BaseColumns._ID, -1));
    }

    @Test
    public void runningCostsPointOfABillOpensTheBillEditor() {
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, position(CostsLineChart.class));
        View view = chart.findViewById(R.id.chart);
        ShadowCanvas canvas = shadowOf(draw(view));
        // points by date: refuels of 01-01, 01-10, then the bill of 01-15
        float x = -1;
        int circle = 0;
        // Counts distinct x values up to the third point; circle then ends one past the last one
        // read, so circle - 1 is a circle of that third point, the bill.
        for (int seen = 0; seen < 3; circle++) {
            if (canvas.getDrawnCircle(circle).centerX != x) {
                x = canvas.getDrawnCircle(circle).centerX;
                seen++;
            }
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x,
                canvas.getDrawnCircle(circle - 1).centerY, 0));
        Intent zoom = shadowOf(chart).getNextStartedActivityForResult().intent;
        GraphZoomItemActivity detail = Robolectric.buildActivity(GraphZoomItemActivity.class, zoom).setup().get();
        // For a bill, the zoom screen puts the bill type name in the distance view.
        assertEquals(billType, ((TextView) detail.findViewById(R.id.distance)).getText().toString());
        detail.findViewById(R.id.edit).performClick();
        // The edit screen is chosen by the point's own record type, here a bill.
        assertEquals(BillEditActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointOfAServiceShowsItsOdometerInTheUserDistanceUnit() throws Exception {
        // Sets miles on the shared preference holder, so the zoom screen converts the odometer.
        PreferencesHelper.getInstance().getHolder().setDistanceUnit("miles");
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        try {
            ServiceRecordVO service = new ServiceRecordVO();
            service.setCarName(CarDao.getDefaultCar(db).getName(), db);
            service.setDate(DateUtils.parseDBDate("2024-02-10 10:00:00"));
            // The odometer is given in database units, 1000; the cost is 100.
            service.setOdometerDb(1000);
            service.getCostAmount().setValuePosCurrency(100);
            ServicesDao.createServiceRecord(db, service);
        } finally {
            db.close();
        }
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, position(CostsLineChart.class));
        View view = chart.findViewById(R.id.chart);
        ShadowCanvas canvas = shadowOf(draw(view));
        // the service of 02-10 is the last point
        ShadowCanvas.CirclePaintHistoryEvent last = canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, last.centerX, last.centerY, 0));
        Intent zoom = shadowOf(chart).getNextStartedActivityForResult().intent;
        GraphZoomItemActivity detail = Robolectric.buildActivity(GraphZoomItemActivity.class, zoom).setup().get();
        // 1000 km are 621.37 miles
        String odometer = ((TextView) detail.findViewById(R.id.distance)).getText().toString();
        // Only the integer part and the unit text are checked, so the decimal digits are left to
        // the number formatting.
        assertTrue(odometer, odometer.startsWith("621.") && odometer.endsWith(
                PreferencesHelper.getInstance().getHolder().getDistanceUnitText()));
    }

    @Test
    public void chartPreferencesChangeTheChartTheme() {
        ChartLineBarActivity chart = open(ChartLineBarActivity.class, 0);
        shadowOf(chart).clickMenuItem(R.id.menu_preferences);
        // The preferences screen is started for a result; it is built from that intent to reach
        // its settings fragment.
        Intent intent = shadowOf(chart).getNextStartedActivityForResult().intent;
        ChartsPreferencesActivity prefs = Robolectric.buildActivity(ChartsPreferencesActivity.class, intent).setup().get();
        ChartSettingsFragment settings = (ChartSettingsFragment) prefs.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        try {
            // callChangeListener returns true when the listener accepts "holo.light", which must
            // switch the charts theme at once.
            assertTrue(settings.findPreference("chartsTheme").callChangeListener("holo.light"));
            assertEquals(R.style.MyCarTheme_holo_light, MyCarsAbstractTheme.getChartsTheme());
        } finally {
            // The charts theme is process-wide state read through a static accessor, so it is put
            // back to "material.indigo" even when an assertion fails.
            MyCarsAbstractTheme.setChartTheme("material.indigo");
        }
    }

    @Test
    public void monthlyFuelEfficiencyOfASecondCarIsOnlyInTheMonthOfItsRefuel() throws Exception {
        // "My car" refuels last on 2024-02-01, the van only on 2024-03-15
        van("2024-03-15");
        // Monthly fuel efficiency over all cars; the series of interest is found by its "Van"
        // label.
        GraphMonthlyData data = (GraphMonthlyData) new MonthlyFuelEfficiencyChart(true).execute(ctx);
        GraphMonthlyData.MonthlyData van = null;
        for (GraphMonthlyData.MonthlyData serie : data.serie) {
            if ("Van".equals(serie.label)) {
                van = serie;
            }
        }
        // Index 1 is the month of My car's last refuel and index 2 the van's month.
        assertEquals(0, van.monthData[1], 0);
        assertTrue(van.monthData[2] > 0);
    }

    @Test
    public void aTappedPointOfTheSecondCarStaysMarkedWhenTheChartComesBack() throws Exception {
        // Both van refuels come after every refuel of the default car, so the last drawn circle
        // belongs to the van.
        van("2024-03-15", "2024-03-25");
        // The controller is kept so the screen can later be paused and brought back.
        ActivityController<ChartLineBarActivity> controller = Robolectric.buildActivity(ChartLineBarActivity.class,
                new Intent(ctx, ChartLineBarActivity.class).putExtra("chart", 0)).setup();
        shadowOf(getMainLooper()).idle();
        View view = controller.get().findViewById(R.id.chart);
        ShadowCanvas canvas = shadowOf(draw(view));
        // the last point drawn is the van's last refuel
        ShadowCanvas.CirclePaintHistoryEvent tapped = canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tapped.centerX, tapped.centerY, 0));
        assertEquals(GraphZoomItemActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // back from the detail screen the chart reloads and marks the tapped point
        controller.pause().stop().restart().resume();
        canvas = shadowOf(draw(controller.get().findViewById(R.id.chart)));
        ShadowCanvas.CirclePaintHistoryEvent marked = canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1);
        assertEquals(tapped.centerX, marked.centerX, 0);
        // The marked point is drawn at the same x with twice the radius.
        assertEquals(2 * tapped.radius, marked.radius, 0);
    }
}
