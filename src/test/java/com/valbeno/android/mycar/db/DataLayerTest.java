/*
 * Checks the data layer directly against the database, with no screens involved. Each test opens a
 * writable adapter and reads the default car's name before running, and closes the adapter after.
 * The refuel helper stores full petrol refuels at 1.5 per unit, and threeRefuels adds a fixed
 * history of odometers 1000, 1500 and 2100 on 40, 25 and 40 units. The tests then read trip
 * distances, fuel efficiency, global statistics and cost queries, and check that the DAOs reject
 * inconsistent refuels with their exceptions.
 */
package com.valbeno.android.mycar.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.exception.DuplicateRefuelDateException;
import com.valbeno.android.mycar.activity.exception.OdometerHigherThanLastRefuelException;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.MyCarStatsVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.view.StatsStatisticsVO;
import com.valbeno.android.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context ctx;
    private MyCarDbAdapter db;
    private String car;

    @Before
    public void open() {
        ctx = RuntimeEnvironment.getApplication();
        db = new MyCarDbAdapter(ctx).openWriteable();
        // Each test starts from a fresh database, so this is the car that creation inserted by
        // default.
        car = CarDao.getDefaultCar(db).getName();
    }

    @After
    public void close() {
        db.close();
    }

    private long refuel(String date, double odometer, double quantity) throws Exception {
        RefuelItemVO r = new RefuelItemVO();
        r.setCarName(car);
        r.setRefuelDate(DateUtils.parseDBDate(date));
        r.setDistanceUser(odometer);
        r.setQuantityUser(quantity);
        r.setPrice(1.5);
        r.setFuelType(FuelTypeE.PETROL);
        r.setRefuelType(RefuelTypeE.FULL);
        // The odometer reading goes in as the user distance. The DAO derives trip distance and
        // efficiency from the previous refuel.
        return RefuelDao.createRefuel(db, r, true);
    }

    private void threeRefuels() throws Exception {
        refuel("2024-01-01 10:00:00", 1000, 40);
        refuel("2024-01-10 10:00:00", 1500, 25);
        refuel("2024-01-20 10:00:00", 2100, 40);
    }

    @Test
    public void freshDatabaseHoldsTheDefaultData() {
        Resources res = ctx.getResources();
        // The default car is named from the localized default_name string.
        assertEquals(ctx.getString(R.string.default_name), car);
        assertEquals(1, CarDao.getCarsCount(db));
        assertEquals(3, ServicesDao.getAllUsedServiceCategories(db).size());
        assertEquals(res.getStringArray(R.array.default_bill_type_name).length, BillsDao.getAllBillTypes(db).size());
        // The payment methods must match the resource array entry for entry, in the same order.
        assertArrayEquals(res.getStringArray(R.array.default_payment_method), EnumDao.getAllPaymentMethodsString(db));
        assertArrayEquals(res.getStringArray(R.array.default_fuel_subtype_petrol), EnumDao.getAllFuelSubtypes(db, FuelTypeE.PETROL));
    }

    @Test
    public void refuelsGetTheirTripDistanceAndFuelEfficiency() throws Exception {
        threeRefuels();
        List<RefuelItemVO> refuels = new ArrayList<>();
        // Rows are read in the order the cursor returns them, which the asserts below take to be
        // by date.
        try (android.database.Cursor c = RefuelDao.getAllRefuels(db, true)) {
            while (c.moveToNext()) refuels.add(RefuelDao.parseCursorWithPrefDistance(db, c));
        }
        assertEquals(3, refuels.size());
        // Trip distance is the odometer difference: 1500 − 1000 = 500 for the second refuel, and
        // 2100 − 1500 = 600 for the third.
        assertEquals(500, refuels.get(1).getDistanceUserNumber(), 0.01);
        assertEquals(600, refuels.get(2).getDistanceUserNumber(), 0.01);
        // a full tank after a full tank: distance over the quantity put back in
        assertEquals(20, refuels.get(1).getFuelEfficiencyUserNumber(), 0.01);
        assertEquals(15, refuels.get(2).getFuelEfficiencyUserNumber(), 0.01);
    }

    @Test(expected = DuplicateRefuelDateException.class)
    public void aSecondRefuelOnTheSameDateIsRefused() throws Exception {
        threeRefuels();
        // Same timestamp as the third refuel; it is refused even though its odometer of 2300 is
        // higher.
        refuel("2024-01-20 10:00:00", 2300, 40);
    }

    @Test(expected = OdometerHigherThanLastRefuelException.class)
    public void anOdometerBelowThePreviousRefuelIsRefused() throws Exception {
        threeRefuels();
        // A later date with an odometer of 2000, below the previous 2100, is refused.
        refuel("2024-01-25 10:00:00", 2000, 40);
    }

    @Test
    public void globalStatisticsSumTheRefuels() throws Exception {
        threeRefuels();
        MyCarStatsVO stats = GlobalStatsDao.getGlobalStats(db, car);
        assertEquals(3, stats.getRefuelCount());
        // The total distance expected is 2100, the odometer of the last refuel.
        assertEquals(2100, stats.getDistanceStats().getTotalDistanceUserNumber(), 0.01);
        // Total cost is (40 + 25 + 40) × 1.5 = 105 × 1.5 = 157.5.
        assertEquals(105 * 1.5, stats.getTotalCostUserNumber(), 0.001);
    }

    @Test
    public void aServiceWithTwoCategoriesCostsOnceInTheCostCharts() {
        List<ServiceCategoryVO> categories = ServicesDao.getAllUsedServiceCategories(db);
        ServiceRecordVO service = new ServiceRecordVO();
        service.setCarName(car, db);
        service.setDate(DateUtils.parseDBDate("2024-01-05 10:00:00"));
        service.getCostAmount().setValuePosCurrency(100);
        // One record linked to two categories, costing 100 in all.
        service.setServiceIds(Arrays.asList(categories.get(0).getId(), categories.get(1).getId()));
        ServicesDao.createServiceRecord(db, service);

        try (Cursor c = GlobalStatsDao.getAllCosts(db, new ItemsQuery(true))) {
            // The record must appear as one cost row, not one row per category.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Column 4 of the cost cursor holds the amount: 100, counted once.
            assertEquals(100, c.getDouble(4), 0.01);
        }
        try (Cursor c = GlobalStatsDao.getRunningCostsForMonthlyCostsChart(db, new ItemsQuery(true))) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void theLastFuelPriceOfARefuelInEuroIsInTheDefaultCurrencyLikeTheOtherPrices() throws Exception {
        RefuelItemVO r = new RefuelItemVO();
        r.setCarName(car);
        r.setRefuelDate(DateUtils.parseDBDate("2024-01-01 10:00:00"));
        r.setDistanceUser(1000);
        r.setQuantityUser(40);
        r.setPrice(1.5);
        r.setFuelType(FuelTypeE.PETROL);
        r.setRefuelType(RefuelTypeE.FULL);
        r.getCostAmount().setCurrency("EUR");
        // A price of 1.5 at a default-currency rate of 1.2 makes 1.8 in the default currency.
        r.getCostAmount().setRateDefault(1.2);
        RefuelDao.createRefuel(db, r, true);

        StatsStatisticsVO price = GlobalStatsDao.getGlobalStats(db, car).getFuelStats(FuelTypeE.PETROL).getFuelPrice();
        assertEquals(1.8, price.min, 0.001);
        // With a single refuel, the last price must equal the minimum, both converted to 1.8.
        assertEquals(price.min, price.last, 0.001);
    }
}
