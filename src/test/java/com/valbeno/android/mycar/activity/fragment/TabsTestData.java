package com.valbeno.android.mycar.activity.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test data and a host for the home tab fragments (shared by the tab tests). */
public final class TabsTestData {

    /** A second car, "Van", running on petrol. */
    public static void addVan() {
        // Uses its own connection, which is closed even when the insert fails.
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openWriteable();
        try {
            CarVO van = new CarVO();
            van.setName("Van");
            van.setFuelType(CarFuelTypeE.PETROL_ONLY);
            van.setDistanceUnit(DistanceUnitE.DEFAULT);
            CarDao.createCar(db, van);
        } finally {
            db.close();
        }
    }

    /** Three full refuels of the default car: 1000 km on 40 l, 500 km on 25 l, 600 km on 40 l. */
    static List<Long> threeRefuels() throws Exception {
        // GlobalFilter is a singleton shared by all tests; clearing car, type and dates lets every
        // refuel show.
        GlobalFilter filter = GlobalFilter.getInstance();
        filter.setCarName(null);
        filter.setItemType(0);
        filter.setAllDates();
        List<Long> ids = new ArrayList<>();
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openWriteable();
        try {
            String car = CarDao.getDefaultCar(db).getName();
            // Each row holds a day of January 2024, an odometer reading and litres. From the
            // initial mileage 0 this gives 1000 km, 500 km and 600 km.
            double[][] rows = {{1, 1000, 40}, {10, 1500, 25}, {20, 2100, 40}};
            for (double[] row : rows) {
                RefuelItemVO r = new RefuelItemVO();
                r.setCarName(car);
                r.setRefuelDate(DateUtils.parseDBDate(String.format("2024-01-%02d 10:00:00", (int) row[0])));
                r.setDistanceUser(row[1]);
                r.setQuantityUser(row[2]);
                // 105 l at 1.5 costs 157.5 in all.
                r.setPrice(1.5);
                r.setFuelType(FuelTypeE.PETROL);
                // Full refuels: the tests expect a consumption for each one, counted from a full
                // tank at mileage 0.
                r.setRefuelType(RefuelTypeE.FULL);
                ids.add(RefuelDao.createRefuel(db, r, true));
            }
        } finally {
            db.close();
        }
        // Ids come in date order, so index 2 is the 20 January refuel.
        return ids;
    }

    /** A screen of the app (theme, locale), like the main screen that shows the tabs. */
    public static class TabHost extends MyCarsActivity {
    }

    /** Shows the fragment in an activity, as a tab of the main screen does. */
    static ActivityController<TabHost> host(Fragment fragment) {
        // setup() runs create, start, resume and visible, so the fragment is added to a live
        // screen.
        ActivityController<TabHost> host = Robolectric.buildActivity(TabHost.class).setup();
        // commitNow gives the fragment its view before this returns, so getView() can be read at
        // once.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Runs the main looper until the condition holds (loaders query on background threads). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s. A timeout doesn't fail here, because callers
        // assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Delivers what the background query posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
