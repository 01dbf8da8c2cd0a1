/*
 * Robolectric tests of the bill edit form's foreign-currency cost. With Pro unlocked and a stored
 * EUR refuel, choosing EUR shows a rate row. That row first fills from the refuel's stored rate,
 * can be replaced by a rate fetched from a local rate server, and converts the cost both ways
 * between EUR and USD. Without Pro, the test expects the EUR choice not to take. Each test builds
 * forms through pickEuro, seeds data through proWithAEuroRefuel, and uses waitFor so background
 * rate loading reaches the views before assertions run.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.mycar.server.rate.ExchangeRateServerStandIn;
import com.valbeno.android.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CostInAnotherCurrencyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Polls the condition up to 100 times, draining the main looper and sleeping 50 ms between
     * checks, so the wait is capped near 5 seconds. A final check runs once more and fails the
     * test if the condition never held. Idling the looper lets results posted back from background
     * work reach the views.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the visible text of a TextView found by id; callers parse it as a number where the
     * view shows a rate or a cost.
     */
    private static String text(BillEditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh bill form and selects EUR in the currency spinner. The first assertion pins
     * USD as the initial choice, which the later label EUR/USD relies on. The loop selects by
     * value rather than by position, so the spinner's order does not matter, and nothing is
     * selected if EUR is absent. Idling delivers the selection callback before the caller inspects
     * the form.
     */
    private BillEditActivity pickEuro() {
        BillEditActivity a = Robolectric.buildActivity(BillEditActivity.class,
                new Intent(ctx, BillEditActivity.class)).setup().get();
        Spinner currency = a.findViewById(R.id.cost_unit);
        assertEquals("USD", currency.getSelectedItem());
        for (int i = 0; i < currency.getCount(); i++) {
            if ("EUR".equals(currency.getItemAtPosition(i))) currency.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Pro, and a refuel paid in EUR on the date at the rate: the stored rate of that date. */
    static void proWithAEuroRefuel(Context ctx, Date date, double rate) throws Exception {
        // Unlocks Pro first, then writes one full petrol refuel for the default car (500 distance,
        // 30 units at 1.5). Its cost is set to EUR at the given rate through the object returned
        // by getCostAmount, before createRefuel stores the refuel. The database is closed again
        // before returning.
        TestMyCarsApplication.installProUnlock();
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        RefuelItemVO refuel = new RefuelItemVO();
        refuel.setCarName(CarDao.getDefaultCar(db).getName());
        refuel.setRefuelDate(date);
        refuel.setDistanceUser(500);
        refuel.setQuantityUser(30);
        refuel.setPrice(1.5);
        refuel.setFuelType(FuelTypeE.PETROL);
        refuel.setRefuelType(RefuelTypeE.FULL);
        Amount cost = refuel.getCostAmount();
        cost.setCurrency("EUR");
        cost.setRateDefault(rate);
        RefuelDao.createRefuel(db, refuel, false);
        db.close();
    }

    @Test
    public void aCostInEuroTakesTheClosestStoredRateThenTheDownloadedOne() throws Exception {
        // Without Pro, the test expects the EUR choice to fall back to USD and the rate row to
        // stay hidden.
        BillEditActivity standard = pickEuro();
        assertEquals("USD", ((Spinner) standard.findViewById(R.id.cost_unit)).getSelectedItem());
        assertEquals(View.GONE, standard.findViewById(R.id.forex_rate_row).getVisibility());

        // Seeds a EUR refuel dated ten days ago at 1.05, which the next form is expected to offer
        // as the closest stored rate.
        proWithAEuroRefuel(ctx, DateUtils.addDays(new Date(), -10), 1.05);
        BillEditActivity a = pickEuro();
        assertEquals(View.VISIBLE, a.findViewById(R.id.forex_rate_row).getVisibility());
        assertEquals("EUR/USD", text(a, R.id.forex_rate_currencies));
        // The stored rate arrives asynchronously, so the test waits for the rate field to start
        // with 1.05 before typing a cost.
        waitFor(() -> text(a, R.id.forex_rate).startsWith("1.05"));
        ((TextView) a.findViewById(R.id.cost)).setText("100");
        // Entering 100 EUR at a rate of 1.05 should fill the USD field with 105.
        assertEquals(105, Double.parseDouble(text(a, R.id.cost_default)), 0.01);

        // Serves EUR to USD at 1.10 from a local server on a fixed port; the finally block closes
        // it even when the wait fails.
        ExchangeRateServerStandIn server = ExchangeRateServerStandIn.start(18081);
        try {
            server.setRate("EUR", "USD", 1.10);
            a.findViewById(R.id.forex_rate_download).performClick();
            // Waits for the downloaded rate to replace the stored one; the condition only checks
            // that 1.05 is gone.
            waitFor(() -> !text(a, R.id.forex_rate).startsWith("1.05"));
        } finally {
            server.close();
        }
        // The expected shown rate is the served 1.10 raised by 2 percent: 1.10 × 1.02 = 1.122, so
        // 100 EUR becomes 112.2 USD.
        double rate = 1.10 * (1 + 2f / 100f);
        assertEquals(rate, Double.parseDouble(text(a, R.id.forex_rate)), 0.001);
        assertEquals(100 * rate, Double.parseDouble(text(a, R.id.cost_default)), 0.01);
        ((TextView) a.findViewById(R.id.cost_default)).setText("120");
        // Typing 120 into the USD field converts back to EUR: 120 / 1.122 ≈ 106.95.
        assertEquals(120 / rate, Double.parseDouble(text(a, R.id.cost)), 0.01);

        // Saving stores the bill; the first stored bill must keep EUR as its currency and 120 as
        // its value in the default currency.
        shadowOf(a).clickMenuItem(R.id.menu_save);
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        BillVO bill = BillsDao.getAllBills(db).get(0);
        db.close();
        assertEquals("EUR", bill.getCostAmount().getCurrency());
        assertEquals(120, bill.getCostAmount().getValueDefCurrencyNumber(), 0.01);
    }

    @Test
    public void aTripFormOpenedBeforeLetsTheNextFormLoadItsRate() throws Exception {
        // Opens a trip form and fully tears it down after seeding the refuel, then checks that a
        // bill form opened next still receives the stored 1.05 rate.
        proWithAEuroRefuel(ctx, DateUtils.addDays(new Date(), -10), 1.05);
        Robolectric.buildActivity(TripEditActivity.class, new Intent(ctx, TripEditActivity.class)).setup().pause().stop()
                .destroy();
        BillEditActivity a = pickEuro();
        waitFor(() -> text(a, R.id.forex_rate).startsWith("1.05"));
    }
}
