/*
 * Covers RefuelItemActivity under Robolectric. It saves refuels in trip and odometer distance
 * modes and checks the refusals of a duplicate date and of an odometer out of order. It also
 * covers a partial refuel of a bi-fuel car's second fuel with its gauge reading, forms opened by
 * MyCarsAddRefuelReceiver, and a refuel moved to another car. The save helper fills a new form for
 * the default car, and refuels reads every stored refuel back with distances in the preferred
 * unit. The tests judge each save by whether the activity finishes and by the latest toast text.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.MyCarsAddRefuelReceiver;
import com.valbeno.android.mycar.activity.fragment.TabsTestData;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefuelItemActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Turns a database-format date such as "2024-01-10 10:00:00" into the user DATETIME text the
     * date field expects. The same conversion builds the dates inside the expected toast texts.
     */
    static String userDate(String dbDate) {
        return DateUtils.formatUserDate(DateUtils.parseDBDate(dbDate), DateType.DATETIME);
    }

    /** Types a refuel (in trip mode, the default, or in odometer mode after a tap on the distance label) and saves it. */
    private RefuelItemActivity save(boolean odometer, String date, String distance, String quantity, String price) {
        RefuelItemActivity a = Robolectric.buildActivity(RefuelItemActivity.class,
                new Intent(ctx, RefuelItemActivity.class)).setup().get();
        ((TextView) a.findViewById(R.id.date)).setText(userDate(date));
        if (odometer) {
            a.findViewById(R.id.distance_label).performClick();
        }
        ((TextView) a.findViewById(R.id.distance)).setText(distance);
        ((TextView) a.findViewById(R.id.quantity)).setText(quantity);
        ((TextView) a.findViewById(R.id.price)).setText(price);
        shadowOf(a).clickMenuItem(R.id.menu_save);
        // Idling runs what the save posts to the main looper, such as its toast, before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The tests rely on rows coming back oldest first, as the assertions on get(1) and get(2)
     * against the dates saved show.
     */
    private List<RefuelItemVO> refuels() {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        List<RefuelItemVO> result = new ArrayList<>();
        try (Cursor c = RefuelDao.getAllRefuels(db, true)) {
            while (c.moveToNext()) result.add(RefuelDao.parseCursorWithPrefDistance(db, c));
        } finally {
            db.close();
        }
        return result;
    }

    @Test
    public void savesRefuelsAndRefusesADuplicateDateOrAnOdometerOutOfOrder() throws Exception {
        // First refuel: a 1000 trip, 40 at a price of 1.5.
        assertTrue(save(false, "2024-01-01 10:00:00", "1000", "40", "1.5").isFinishing());
        assertTrue(save(false, "2024-01-10 10:00:00", "500", "25", "2").isFinishing());
        List<RefuelItemVO> saved = refuels();
        assertEquals(2, saved.size());
        // Cost is quantity times price: 25 × 2 = 50.
        assertEquals(50, saved.get(1).getCostAmount().getValuePosCurrencyNumber(), 0.001);
        // Efficiency of the second refuel is its trip over its quantity: 500 / 25 = 20.
        assertEquals(20, saved.get(1).getFuelEfficiencyUserNumber(), 0.01);
        // The save shows a custom toast view whose message contains the efficiency text of the
        // stored refuel.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message);
        assertTrue(toast.getText().toString(), toast.getText().toString().contains(saved.get(1).getFuelEfficiencyUser()));

        // A second refuel on 10 January for the same car is refused, so the form stays open and
        // nothing is stored.
        assertFalse(save(false, "2024-01-10 10:00:00", "300", "30", "2").isFinishing());
        assertEquals(ctx.getString(R.string.error_duplicate_refuel_date, userDate("2024-01-10 10:00:00"),
                ctx.getString(R.string.default_name)), ShadowToast.getTextOfLatestToast());
        // After the two refuels the odometer is 1000 + 500 = 1500, so 1400 on 20 January is lower
        // than the previous refuel and is refused. The typed value appears as typed, and the
        // stored one appears formatted as "1,500".
        assertFalse(save(true, "2024-01-20 10:00:00", "1400", "30", "2").isFinishing());
        assertEquals(ctx.getString(R.string.error_odometer_lower_than_previous_refuel, "1400", "1,500"),
                ShadowToast.getTextOfLatestToast());
        // Neither refused save added a row.
        assertEquals(2, refuels().size());

        // An odometer of 1800 is a trip of 1800 − 1500 = 300, and the trip is what gets stored.
        assertTrue(save(true, "2024-01-20 10:00:00", "1800", "30", "2").isFinishing());
        assertEquals(300, refuels().get(2).getDistanceUserNumber(), 0.01);
        // with the odometer setting, the form opens in odometer mode and keeps the next refuel's odometer
        PreferencesHelper.getInstance().getHolder().setOdometerMode();
        // No label tap is made, yet the odometer setting puts the form in odometer mode. On 15
        // January, between 10 January (odometer 1500) and 20 January (1800), a reading of 1900
        // exceeds the next refuel's 1800 and is refused.
        assertFalse(save(false, "2024-01-15 10:00:00", "1900", "30", "2").isFinishing());
        assertEquals(ctx.getString(R.string.error_odometer_higher_than_next_refuel, "1,900",
                userDate("2024-01-20 10:00:00"), "1,800"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesAPartialRefuelOfTheSecondFuelOfABiFuelCarWithItsGauge() {
        // Creates a second car with petrol and GPL fuels, a 50 main tank and a 40 secondary tank.
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        CarVO car = new CarVO();
        car.setName("Duo");
        car.setFuelType(CarFuelTypeE.PETROL_GPL);
        car.setDistanceUnit(DistanceUnitE.DEFAULT);
        car.setTankSizeUser(50.0);
        car.setSecondaryTankSizeUser(40.0);
        CarDao.createCar(db, car);
        db.close();
        RefuelItemActivity a = Robolectric.buildActivity(RefuelItemActivity.class,
                new Intent(ctx, RefuelItemActivity.class).putExtra("name", "Duo")).setup().get();
        // The fuel choice row is shown for this two-fuel car.
        assertEquals(View.VISIBLE, a.findViewById(R.id.refuel_fuel_type_row).getVisibility());
        ((Spinner) a.findViewById(R.id.refuel_fuel_type)).setSelection(1);
        ((Spinner) a.findViewById(R.id.type)).setSelection(2);
        // Idling lets the spinner selection listeners run, and they show the gauge row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fuel_quantity_extra_info_row_gauge).getVisibility());
        ((SeekBar) a.findViewById(R.id.fuel_quantity_extra_info_unit_gauge)).setProgress(25);
        String gauge = ((TextView) a.findViewById(R.id.fuel_quantity_extra_info_label_gauge_value)).getText().toString();
        // 25% of the 40 secondary tank is 10, so the label starts with 10 and ends with (25%). The
        // 50 main tank would have given 12.5 instead.
        assertTrue(gauge, gauge.startsWith("10") && gauge.endsWith("(25%)"));
        ((TextView) a.findViewById(R.id.distance)).setText("400");
        ((TextView) a.findViewById(R.id.quantity)).setText("20");
        ((TextView) a.findViewById(R.id.price)).setText("0.8");
        shadowOf(a).clickMenuItem(R.id.menu_save);
        RefuelItemVO saved = refuels().get(0);
        assertEquals("Duo", saved.getCarName());
        assertEquals(FuelTypeE.PETROL, saved.getFuelType());
        assertEquals(RefuelTypeE.PARTIAL_WITH_GAUGE_BEFORE, saved.getRefuelTypeValueE());
        // The gauge is stored as a fraction, so 25% becomes 0.25.
        assertEquals(0.25, saved.getPartialQuantityExtraInfoDb(), 0.001);
        // Cost is 20 × 0.8 = 16.
        assertEquals(16, saved.getCostAmount().getValuePosCurrencyNumber(), 0.001);
    }

    @Test
    public void theAddRefuelBroadcastOpensTheFormWithTheStationPriceAndSubtype() throws Exception {
        // Renames the default car so the check can tell that the refuel went to it.
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        CarVO car = CarDao.getDefaultCar(db);
        car.setName("Golf");
        CarDao.updateCar(db, car);
        db.close();
        Intent broadcast = new Intent(ctx, MyCarsAddRefuelReceiver.class).putExtra("fuel_station", "Total Lyon")
                .putExtra("fuel_price", 1.79).putExtra("fuel_type", FuelTypeE.PETROL.name())
                .putExtra("fuel_subtype", "Unleaded 98");
        // onReceive is called directly. It starts the refuel form, and the application's shadow
        // records that start.
        new MyCarsAddRefuelReceiver().onReceive(ctx, broadcast);
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RefuelItemActivity a = Robolectric.buildActivity(RefuelItemActivity.class, form).setup().get();
        // The price field is filled from the fuel_price extra of the broadcast.
        assertEquals("1.79", ((TextView) a.findViewById(R.id.price)).getText().toString());
        ((TextView) a.findViewById(R.id.distance)).setText("300");
        ((TextView) a.findViewById(R.id.quantity)).setText("20");
        shadowOf(a).clickMenuItem(R.id.menu_save);
        RefuelItemVO saved = refuels().get(0);
        assertEquals("Golf", saved.getCarName());
        assertEquals("Total Lyon", saved.getFuelStation());
        assertEquals("Unleaded 98", saved.getFuelSubtype());
        assertEquals(300, saved.getDistanceUserNumber(), 0.01);
        db = new MyCarDbAdapter(ctx).openReadable();
        // The broadcast created no car, so the default car is still the only one.
        assertEquals(1, CarDao.getCarsCount(db));
        db.close();
    }

    @Test
    public void aRefuelMovedToACarWithARefuelAtThatDateStaysWhereItWas() {
        // addVan provides the car named "Van" used below.
        TabsTestData.addVan();
        assertTrue(save(false, "2024-01-01 10:00:00", "1000", "40", "1.5").isFinishing());
        RefuelItemActivity vanForm = Robolectric.buildActivity(RefuelItemActivity.class,
                new Intent(ctx, RefuelItemActivity.class).putExtra("name", "Van")).setup().get();
        ((TextView) vanForm.findViewById(R.id.date)).setText(userDate("2024-01-01 10:00:00"));
        ((TextView) vanForm.findViewById(R.id.distance)).setText("500");
        ((TextView) vanForm.findViewById(R.id.quantity)).setText("30");
        ((TextView) vanForm.findViewById(R.id.price)).setText("1.5");
        shadowOf(vanForm).clickMenuItem(R.id.menu_save);
        assertEquals(2, refuels().size());

        // move the first car's refuel to the van, which has a refuel at that date
        RefuelItemVO first = refuels().get(0).getCarName().equals("Van") ? refuels().get(1) : refuels().get(0);
        RefuelItemActivity edit = Robolectric.buildActivity(RefuelItemActivity.class,
                new Intent(ctx, RefuelItemActivity.class).putExtra("_id", first.getId())).setup().get();
        Spinner cars = edit.findViewById(R.id.car);
        // Selects the Van entry by its name rather than by a fixed position.
        for (int i = 0; i < cars.getCount(); i++) {
            if ("Van".equals(cars.getItemAtPosition(i))) cars.setSelection(i);
        }
        // Idles so the car change is handled before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        // The save is refused and the form stays open.
        assertFalse(edit.isFinishing());
        // The refusal names the target car, Van, and the date it already has a refuel on.
        assertEquals(ctx.getString(R.string.error_duplicate_refuel_date, userDate("2024-01-01 10:00:00"), "Van"),
                ShadowToast.getTextOfLatestToast());
        // the refuel is still there, on its car
        assertEquals(2, refuels().size());
        // Exactly one row still belongs to the original car, so the refuel did not move.
        assertEquals(1, refuels().stream().filter(r -> r.getCarName().equals(first.getCarName())).count());
    }

    @Test
    public void theAddRefuelBroadcastSelectsTheSecondFuelOfABiFuelCar() throws Exception {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        // Makes the default car bi-fuel, petrol and GPL, with a 40 secondary tank.
        CarVO car = CarDao.getDefaultCar(db);
        car.setFuelType(CarFuelTypeE.PETROL_GPL);
        car.setSecondaryTankSizeUser(40.0);
        CarDao.updateCar(db, car);
        db.close();
        Intent broadcast = new Intent(ctx, MyCarsAddRefuelReceiver.class).putExtra("fuel_price", 1.79)
                .putExtra("fuel_type", FuelTypeE.PETROL.name());
        new MyCarsAddRefuelReceiver().onReceive(ctx, broadcast);
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RefuelItemActivity a = Robolectric.buildActivity(RefuelItemActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A petrol price in the broadcast selects fuel position 1 on this car, which matches the
        // stored PETROL below.
        assertEquals(1, ((Spinner) a.findViewById(R.id.refuel_fuel_type)).getSelectedItemPosition());
        ((TextView) a.findViewById(R.id.distance)).setText("300");
        ((TextView) a.findViewById(R.id.quantity)).setText("20");
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertEquals(FuelTypeE.PETROL, refuels().get(0).getFuelType());
    }
}
