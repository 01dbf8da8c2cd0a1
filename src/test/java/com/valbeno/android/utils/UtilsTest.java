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
        assertFalse(AppUtils.getInstance().isMyCarsProAvailable(ctx));
        assertEquals(MyCarsStateEnum.STANDARD, MyCarsState.getState(ctx));

        TestMyCarsApplication.installProUnlock();

        assertTrue(AppUtils.getInstance().isMyCarsProAvailable(ctx));
        assertEquals(MyCarsStateEnum.PRO, MyCarsState.getState(ctx));
    }

    @Test
    public void dbAndUserDatesRoundTrip() {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 9, 14, 35, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();

        assertEquals("2024-03-09 14:35:00", DateUtils.formatDBDate(date));
        assertEquals(date, DateUtils.parseDBDate(DateUtils.formatDBDate(date)));
        assertEquals("2024-03-09", DateUtils.formatDBShortDate(date));
        assertNull(DateUtils.parseDBDate(""));
        assertEquals(date, DateUtils.parseUserDate(DateUtils.formatUserDate(date, DateType.DATETIME), DateType.DATETIME));
        // DB dates sort as text in SQL
        assertTrue(DateUtils.formatDBDate(date).compareTo(DateUtils.formatDBDate(DateUtils.addDays(date, 1))) < 0);
    }

    @Test
    public void xmlAndCsvEscapingRoundTrip() {
        String text = "Shell \"V-Power\" <95> & 'co', ok;\nnext";
        assertFalse(XMLUtils.escapeSpecialChars(text).contains("<"));
        assertEquals(text, XMLUtils.parseSpecialChars(XMLUtils.escapeSpecialChars(text)));
        assertEquals(text, CsvUtils.parseSpecialChars(CsvUtils.escapeSpecialChars(text)));
    }
}
