/*
 * Inserts a van next to the default car, builds the main screen by hand with a floating action
 * button beside the content frame, and hosts CarListFragment there. Tapping a row must open
 * CarDetailsActivity with that car's id, and the button must open it with id 0 for a new car.
 * Deleting through the row's context menu and the confirm dialog must drop the row from the list
 * and the car from the database.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.valbeno.android.mycar.activity.CarDetailsActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarListFragmentTest {

    @Test
    public void listsTheCarsOpensThemAndDeletesOneFromItsContextMenu() throws Exception {
        // A write connection used only to insert the van. It is closed before the fragment is
        // shown, leaving the database to the fragment's own adapter.
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openWriteable();
        CarVO van = new CarVO();
        van.setName("Van");
        van.setFuelType(CarFuelTypeE.DIESEL_ONLY);
        van.setDistanceUnit(DistanceUnitE.DEFAULT);
        long vanId = CarDao.createCar(db, van);
        db.close();

        // the drawer's Vehicles entry shows the list in the main screen's content frame, next to its button_fab
        ActivityController<TabsTestData.TabHost> controller = Robolectric.buildActivity(TabsTestData.TabHost.class).create();
        // Only create() has run so far, so the layout, toolbar and button can be set up before
        // start and resume bring the views on screen.
        TabsTestData.TabHost host = controller.get();
        host.setContentView(R.layout.main_home);
        host.setSupportActionBar(host.findViewById(R.id.toolbar));
        // Built in code with the button_fab id, since the plain main layout used here gives the
        // fragment no such view of its own.
        FloatingActionButton fab = new FloatingActionButton(host);
        fab.setId(R.id.button_fab);
        ((ViewGroup) host.findViewById(R.id.content_frame).getParent()).addView(fab);
        controller.start().resume().visible();
        CarListFragment fragment = new CarListFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // Two rows are expected: the default car plus the van. Loading does not finish within the
        // transaction, so the test polls until the adapter reports both.
        TabsTestData.until(() -> list.getAdapter().getItemCount() == 2);
        // A fixed 1000 by 2000 px measure and layout makes the list create its row views, so
        // getChildAt can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Position 1 is the van, which comes after the default car, as the next assertion
        // confirms.
        View vanRow = list.getChildAt(1);
        assertEquals("Van", ((TextView) vanRow.findViewById(R.id.name)).getText().toString());

        vanRow.performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent must carry the van's generated id. 0 is only the fallback when the extra
        // is absent.
        assertEquals(vanId, edit.getLongExtra(BaseColumns._ID, 0));
        host.findViewById(R.id.button_fab).performClick();
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), add.getComponent().getClassName());
        // The add intent yields 0, the same value as the fallback, which the details screen gets
        // for a new car.
        assertEquals(0, add.getLongExtra(BaseColumns._ID, 0));

        // The long click selects the row the context menu acts on. The delete item is then handed
        // straight to onContextItemSelected with a fake menu item.
        vanRow.performLongClick();
        fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_car_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the confirm click before waiting for the list to
        // reload.
        shadowOf(Looper.getMainLooper()).idle();
        TabsTestData.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // A separate read-only connection confirms the car is gone from the database, not only
        // from the adapter.
        db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openReadable();
        assertNull(CarDao.getCarByName(db, "Van"));
        db.close();
        controller.pause().stop().destroy();
    }
}
