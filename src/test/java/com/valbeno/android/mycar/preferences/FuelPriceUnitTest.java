package com.valbeno.android.mycar.preferences;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyCarsApplication is not in the build yet
public class FuelPriceUnitTest {

    @Test
    public void priceLabelsCarryTheCurrencyCode() {
        String[] labels = FuelPriceUnit.getFuelPriceLabels(RuntimeEnvironment.getApplication(), "EUR");
        assertArrayEquals(new String[] {"EUR/l", "EUR cents/l", "EUR/gal (US)", "EUR/gal (UK)"}, labels);
    }
}
