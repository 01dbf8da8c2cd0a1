/*
 * Seeds three refuels with TabsTestData, hosts BestWorstFragment in a TabHost, and reads the
 * consumption text from the best and worst record rows. The second test adds a van without refuels
 * and switches the global filter's car name. It checks that the already-shown view turns to its
 * empty markers and hides the rows and fuel type. The car name is set back to null at the end
 * because the filter singleton outlives the test.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.filter.FilterActivity;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BestWorstFragmentTest {

    @Test
    public void showsTheBestAndTheWorstRefuelAndOpensTheFilter() throws Exception {
        TabsTestData.threeRefuels();
        BestWorstFragment fragment = new BestWorstFragment();
        ActivityController<TabsTestData.TabHost> host = TabsTestData.host(fragment);
        View view = fragment.getView();

        assertEquals(View.GONE, view.findViewById(R.id.best_empty).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.best1).getVisibility());
        // the tank is full at the initial mileage 0: 1000 km on 40 l, then 500 km on 25 l and 600 km on 40 l
        assertEquals("25", consumption(view, R.id.best1));
        // Per the consumptions above, 500 km on 25 l gives 20. Worst first is 600 km on 40 l,
        // which gives 15. With only three refuels the 20 refuel is second in both lists.
        assertEquals("20", consumption(view, R.id.best2));
        assertEquals("15", consumption(view, R.id.worst1));
        assertEquals("20", consumption(view, R.id.worst2));

        // The filter button starts FilterActivity, and the started intent is read from the host
        // activity's shadow.
        view.findViewById(R.id.filter).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), started.getComponent().getClassName());
        host.destroy();
    }

    @Test
    public void aCarWithoutRefuelsChosenInTheFilterShowsNoPerformers() throws Exception {
        TabsTestData.threeRefuels();
        TabsTestData.addVan();
        BestWorstFragment fragment = new BestWorstFragment();
        ActivityController<TabsTestData.TabHost> host = TabsTestData.host(fragment);
        View view = fragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.best1).getVisibility());

        // Setting the car name on the singleton is enough for the visible fragment to change. No
        // reload or recreation step comes between this call and the checks.
        GlobalFilter.getInstance().setCarName("Van");
        assertEquals(View.VISIBLE, view.findViewById(R.id.best_empty).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.worst_empty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.best1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.best_worst_fuel_type).getVisibility());
        // Resets the car selection so it cannot carry over to other tests that use the same
        // singleton.
        GlobalFilter.getInstance().setCarName(null);
        host.destroy();
    }

    /**
     * Each best or worst entry is a row view with the given id. The consumption text is looked up
     * inside that row.
     */
    private static String consumption(View view, int record) {
        return ((TextView) view.findViewById(record).findViewById(R.id.refuel_consumption)).getText().toString();
    }
}
