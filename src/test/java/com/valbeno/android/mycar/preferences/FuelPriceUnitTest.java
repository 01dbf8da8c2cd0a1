/*
 * Checks that the fuel price unit labels are built from the currency code passed in, with
 * Robolectric's application as the context.
 */
package com.valbeno.android.mycar.preferences;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FuelPriceUnitTest {

    @Test
    public void priceLabelsCarryTheCurrencyCode() {
        String[] labels = FuelPriceUnit.getFuelPriceLabels(RuntimeEnvironment.getApplication(), "EUR");
        // The order is checked as well: per litre, cents per litre, per US gallon, per UK gallon.
        assertArrayEquals(new String[] {"EUR/l", "EUR cents/l", "EUR/gal (US)", "EUR/gal (UK)"}, labels);
    }
}
