/*
 * Robolectric tests for the shared utilities: the Pro licence check and the app state that follows
 * it, date text for the database and for users, XML and CSV escaping, and fuel efficiency
 * converted between its stored value and the unit the user picked. Most checks are round trips, so
 * changing one side of a format without the other fails them. The efficiency test changes a
 * preference read through PreferencesHelper and puts the old unit back in finally, so later tests
 * do not see the changed unit.
 */
package com.valbeno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.app.state.MyCarsStateEnum;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void theLicenceCheckPassesOnlyWithTheProAppInstalled() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Before the unlock, both the Pro check and MyCarsState must report the standard edition.
        assertFalse(AppUtils.getInstance().isMyCarsProAvailable(ctx));
        assertEquals(MyCarsStateEnum.STANDARD, MyCarsState.getState(ctx));

        // After TestMyCarsApplication.installProUnlock, the same context must report Pro both from
        // the check and from MyCarsState.
        TestMyCarsApplication.installProUnlock();

        assertTrue(AppUtils.getInstance().isMyCarsProAvailable(ctx));
        assertEquals(MyCarsStateEnum.PRO, MyCarsState.getState(ctx));
    }

    @Test
    public void dbAndUserDatesRoundTrip() {
        Calendar cal = Calendar.getInstance();
        // Calendar.set leaves the current milliseconds in place, so they are zeroed next; the DB
        // text keeps whole seconds, and the parsed date can equal the original only without them.
        cal.set(2024, Calendar.MARCH, 9, 14, 35, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();

        // The DB text is year-month-day then hour:minute:second on a 24-hour clock, so 2:35 pm
        // gives 14:35:00.
        assertEquals("2024-03-09 14:35:00", DateUtils.formatDBDate(date));
        assertEquals(date, DateUtils.parseDBDate(DateUtils.formatDBDate(date)));
        assertEquals("2024-03-09", DateUtils.formatDBShortDate(date));
        // Empty text parses to null rather than throwing.
        assertNull(DateUtils.parseDBDate(""));
        // The user text is not pinned down; only the round trip is checked, with DATETIME on both
        // sides.
        assertEquals(date, DateUtils.parseUserDate(DateUtils.formatUserDate(date, DateType.DATETIME), DateType.DATETIME));
        // DB dates sort as text in SQL
        assertTrue(DateUtils.formatDBDate(date).compareTo(DateUtils.formatDBDate(DateUtils.addDays(date, 1))) < 0);
    }

    @Test
    public void xmlAndCsvEscapingRoundTrip() {
        // The sample mixes characters special in XML (quotes, angle brackets, ampersand,
        // apostrophe) with separators and a newline for CSV.
        String text = "Shell \"V-Power\" <95> & 'co', ok;\nnext";
        // No raw '<' may remain after escaping, so the text can sit inside an XML element.
        assertFalse(XMLUtils.escapeSpecialChars(text).contains("<"));
        assertEquals(text, XMLUtils.parseSpecialChars(XMLUtils.escapeSpecialChars(text)));
        assertEquals(text, CsvUtils.parseSpecialChars(CsvUtils.escapeSpecialChars(text)));
    }

    @Test
    public void fuelEfficienciesInLitresPerMileAndMilesPerLitreAreShownAndStoredRight() {
        PreferencesHolder prefs = PreferencesHelper.getInstance().getHolder();
        FuelConsumptionUnit old = prefs.getFuelEfficiencyUnit();
        try {
            // 5 l/100 km = 0.0805 l/mile = 12.43 miles/l
            prefs.setFuelEfficiencyUnit(FuelConsumptionUnit.LITRES_PER_MILE);
            // 100 km is about 62.137 miles, so 5 / 62.137 ≈ 0.0805 litres per mile; the 0.0001
            // tolerance covers the rounding.
            assertEquals(0.0805, ConverterUtils.getUserFuelEfficiency(5, DistanceUnitE.KMS), 0.0001);
            assertEquals(5, ConverterUtils.storeUserFuelEfficiency(0.0805, DistanceUnitE.KMS), 0.01);
            prefs.setFuelEfficiencyUnit(FuelConsumptionUnit.MILES_PER_LITRE);
            // The inverse: 62.137 / 5 ≈ 12.43 miles per litre; storing 12.43 gives 62.137 / 12.43
            // ≈ 5.0, within 0.01.
            assertEquals(12.43, ConverterUtils.getUserFuelEfficiency(5, DistanceUnitE.KMS), 0.01);
            assertEquals(5, ConverterUtils.storeUserFuelEfficiency(12.43, DistanceUnitE.KMS), 0.01);
        } finally {
            // Puts the user's unit back even when an assertion above fails.
            prefs.setFuelEfficiencyUnit(old);
        }
    }
}
