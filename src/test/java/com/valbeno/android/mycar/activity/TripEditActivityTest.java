/*
 * Builds TripEditActivity under Robolectric, fills its start and end location views and saves
 * through the menu, then reads the trip back with savedTrip(). The data the screen needs is
 * written beforehand, either through the DAOs or through helpers from other test classes. Each
 * test then checks a value the screen derives from that data: odometers guessed from refuels, a
 * location and address from the provider and a shadowed geocoder, and an exchange rate chosen by
 * date. GeocoderBackend replaces the geocoder lookup only in the test that names it in @Config.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.location.LocationProviderImpl;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.mycar.view.LocationView;
import com.valbeno.android.mycar.view.TripLocationView;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TripEditActivityTest {
    /**
     * The application context, used both to open the database and to build intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Saving must finish the activity. The trip is then read back as the last row of the trips
     * cursor, which takes the one just saved to come last.
     */
    private Trip savedTrip(TripEditActivity a) {
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertTrue(a.isFinishing());
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        // Try-with-resources closes the cursor before the finally block closes the database it
        // reads from.
        try (Cursor c = TripDao.getAllTripsCursor(db)) {
            c.moveToLast();
            return TripDao.parseTrip(db, c);
        } finally {
            db.close();
        }
    }

    @Test
    public void aTripIsProAndGuessesItsOdometersFromTheRefuels() throws Exception {
        // Formatting and then parsing drops whatever the user date format can't show, so the date
        // typed into the start widget matches the stored refuel date exactly.
        Date refuelDate = DateUtils.parseUserDate(DateUtils.formatUserDate(DateUtils.addDays(new Date(), -10),
                DateType.DATETIME), DateType.DATETIME);
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        // i runs from 1 down to 0, so the first refuel is 10 days before refuelDate at 1000 km and
        // the second is at refuelDate at 2000 km, both full tanks of 40.
        for (int i = 1; i >= 0; i--) {
            RefuelItemVO r = new RefuelItemVO();
            r.setCarName(CarDao.getDefaultCar(db).getName());
            r.setRefuelDate(DateUtils.addDays(refuelDate, -10 * i));
            r.setDistanceUser(2000 - 1000 * i);
            r.setQuantityUser(40);
            r.setPrice(1.5);
            r.setFuelType(FuelTypeE.PETROL);
            r.setRefuelType(RefuelTypeE.FULL);
            RefuelDao.createRefuel(db, r, true);
        }
        db.close();

        Intent intent = RecurrentBillEditActivityTest.startFromMenuWithPro(R.id.add_trip);
        TripEditActivity a = Robolectric.buildActivity(TripEditActivity.class, intent).setup().get();
        TripLocationView start = a.findViewById(R.id.trip_start_location);
        TripLocationView end = a.findViewById(R.id.trip_end_location);
        // Starting at the second refuel's date guesses its 2000 km. The end, now, is 10 more days
        // on, so at the refuels' pace of 1000 km per 10 days it is expected at 3000 km.
        start.getDateWidget().setText(DateUtils.formatUserDate(refuelDate, DateType.DATETIME));
        start.findViewById(R.id.guess_distance).performClick();
        end.getDateWidget().setText(DateUtils.getNow(DateType.DATETIME));
        end.findViewById(R.id.guess_distance).performClick();
        ((TextView) a.findViewById(R.id.cost)).setText("12");
        Trip trip = savedTrip(a);
        assertEquals("2000", trip.getStartOdometerUser());
        assertEquals("3000", trip.getEndOdometerUser());
        // The cost is compared as a number within 0.01, not as text.
        assertEquals(12, trip.getCostAmount().getValuePosCurrencyNumber(), 0.01);
    }

    /** The geocoder's network backend: answers the address the test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderBackend {
        /**
         * The addresses returned for any coordinates; a test adds to this list before asking for
         * an address.
         */
        static final List<Address> ADDRESSES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return ADDRESSES;
        }
    }

    @Test
    @Config(shadows = GeocoderBackend.class)
    public void theStartLocationAndItsAddressComeFromTheLocationProvider() {
        // Granted before the activity is built, so the permission holds from creation on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TripEditActivity a = Robolectric.buildActivity(TripEditActivity.class,
                new Intent(ctx, TripEditActivity.class)).setup().get();
        LocationView start = ((TripLocationView) a.findViewById(R.id.trip_start_location)).getLocationView();
        // A provider wired by hand to the start location view, so the test can feed it a location
        // through onLocationChanged.
        LocationProviderImpl provider = new LocationProviderImpl(a);
        start.initUpdateLocationListener(provider);
        // no location yet: nothing to show
        start.findViewById(R.id.find_location).performClick();
        assertEquals("", ((TextView) start.findViewById(R.id.latlng)).getText().toString());

        // The provider name is only a label. What counts is latitude 48.85 and longitude 2.35,
        // which the view later shows as "48.85/2.35".
        Location location = new Location("fused");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        provider.onLocationChanged(location);
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "1 Rue de Rivoli");
        address.setThoroughfare("Rue de Rivoli");
        address.setLocality("Paris");
        address.setCountryName("France");
        // The geocoder's answer must be in place before find_address is clicked.
        GeocoderBackend.ADDRESSES.add(address);
        start.findViewById(R.id.find_address).performClick();
        TextView shown = start.findViewById(R.id.address);
        // The address fills in later, so this polls up to 100 times, each time idling the main
        // looper and sleeping 20 ms, about 2 seconds at most. An interrupt ends the wait early and
        // leaves the outcome to the assertions.
        for (int i = 0; i < 100 && shown.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        assertEquals("48.85/2.35", ((TextView) start.findViewById(R.id.latlng)).getText().toString());
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("Paris"));
        // The saved start location keeps both the coordinates and the geocoded locality; trim()
        // allows for padding around the locality.
        LocationImpl saved = (LocationImpl) savedTrip(a).getStartLocation();
        assertEquals(48.85, saved.getLatitude(), 0.0001);
        assertEquals("Paris", saved.getLocality().trim());
    }

    @Test
    public void theStartDateGivesTheCostTheRateOfThatDate() throws Exception {
        // Two Euro refuels with different rates: 1.08 at an older date and 1.05 ten days ago.
        CostInAnotherCurrencyTest.proWithAEuroRefuel(ctx, DateUtils.parseDBDate("2024-05-10 10:00:00"), 1.08);
        CostInAnotherCurrencyTest.proWithAEuroRefuel(ctx, DateUtils.addDays(new Date(), -10), 1.05);
        TripEditActivity a = Robolectric.buildActivity(TripEditActivity.class,
                new Intent(ctx, TripEditActivity.class)).setup().get();
        ((TripLocationView) a.findViewById(R.id.trip_start_location)).getDateWidget().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date dialog is a DialogFragment found by its tag; its view holds the picker and the
        // OK button.
        View picker = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("startDateDialog")).getView();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2024, Calendar.MAY, 12);
        // The start date is set two days after the older refuel, so the cost should use that
        // refuel's rate rather than the recent one.
        picker.findViewById(R.id.ok).performClick();
        Spinner currency = a.findViewById(R.id.cost_unit);
        // Selects the item equal to EUR; if there is none, the spinner keeps its selection and the
        // wait below fails.
        for (int i = 0; i < currency.getCount(); i++) {
            if ("EUR".equals(currency.getItemAtPosition(i))) currency.setSelection(i);
        }
        TextView rate = a.findViewById(R.id.forex_rate);
        // The rate can be filled in later, so the test waits until it starts with 1.08 instead of
        // reading it once.
        CostInAnotherCurrencyTest.waitFor(() -> rate.getText().toString().startsWith("1.08"));
    }
}
