/*
 * Seeds three refuels and one note for the default car, hosts CarRecordsFragment, and waits until
 * the row counter reads 4. The tests tap rows to check the edit screen and id each opens. They
 * also filter with the type spinner, delete through the context menu, and show a trip in a reused
 * row. rowsShown polls the counter because loading is asynchronous. row lays the list out again
 * before every child lookup, so rows reflect the latest reload.
 */
package com.valbeno.android.mycar.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.valbeno.android.mycar.activity.NoteEditActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.TripImpl;
import com.valbeno.android.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarRecordsFragmentTest {

    /**
     * Ids of the seeded refuels in creation order. Index 2, the last created, is expected as the
     * newest refuel in the list.
     */
    private List<Long> refuels;
    private long note;
    /**
     * Final because every test shows this one instance. The host is rebuilt per test in the setup
     * method.
     */
    private final CarRecordsFragment fragment = new CarRecordsFragment();
    private ActivityController<TabsTestData.TabHost> host;

    @Before
    public void showTheDataTab() throws Exception {
        refuels = TabsTestData.threeRefuels();
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openWriteable();
        try {
            NoteImpl n = new NoteImpl();
            // The default car's id, so the note appears among the same car's records as the
            // refuels.
            n.setCarId(CarDao.getDefaultCar(db).getId());
            // 1 February 2024 is later than the January refuels, so in a newest-first list the
            // note sits at row 0.
            n.setDate(DateUtils.parseDBDate("2024-02-01 10:00:00"));
            n.setNote("Winter tyres");
            note = NoteDao.createNote(db, n);
        } finally {
            db.close();
        }
        host = TabsTestData.host(fragment);
        // Four rows: three refuels plus the note.
        rowsShown("4");
    }

    @After
    public void close() {
        host.destroy();
    }

    /**
     * Polls until the counter matches, then asserts. If the wait ends without a match, the failure
     * shows the count actually displayed.
     */
    private void rowsShown(String count) throws InterruptedException {
        TextView rowCount = fragment.getView().findViewById(R.id.rowCount);
        TabsTestData.until(() -> count.equals(rowCount.getText().toString()));
        assertEquals(count, rowCount.getText().toString());
    }

    /**
     * Measures and lays out on every call because the adapter may have changed since the last
     * call. getChildAt counts laid-out children, so the position matches the data position only
     * while all rows fit in 2000 px.
     */
    private View row(int position) {
        RecyclerView list = fragment.getView().findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /**
     * Clicks the row and returns the intent the host activity received for it.
     */
    private Intent tap(int position) {
        row(position).performClick();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void listsTheRecordsNewestFirstAndATapOpensTheirEditScreen() {
        assertEquals("Winter tyres", ((TextView) row(0).findViewById(R.id.note)).getText().toString());
        Intent intent = tap(0);
        assertEquals(NoteEditActivity.class.getName(), intent.getComponent().getClassName());
        // The note's id travels under "_id", the same key as BaseColumns._ID.
        assertEquals(note, intent.getLongExtra("_id", 0));

        intent = tap(1);
        assertEquals(RefuelItemActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is the newest refuel, the last one created, opened in RefuelItemActivity.
        assertEquals((long) refuels.get(2), intent.getLongExtra("_id", 0));
    }

    @Test
    public void theTypeSpinnerFiltersAndTheContextMenuDeletes() throws Exception {
        ((Spinner) fragment.getView().findViewById(R.id.itemsType)).setSelection(1);
        // Type 1 keeps only refuels, so 3 rows remain.
        rowsShown("3");

        // With the note filtered out, row 0 is the newest refuel, refuels.get(2), and that is the
        // one deleted.
        row(0).performLongClick();
        fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowsShown("2");
        // After the delete, the newest refuel left is refuels.get(1), now at the top.
        assertEquals((long) refuels.get(1), tap(0).getLongExtra("_id", 0));

        ((Spinner) fragment.getView().findViewById(R.id.itemsType)).setSelection(0);
        // Type 0 shows every kind again: the note plus the two remaining refuels.
        rowsShown("3");
    }

    @Test
    public void aRowReusedForATripShowsItsDistances() throws Exception {
        // Adds a trip for the default car dated 25 January 2024, with the odometer going from 1650
        // to 1720.
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openWriteable();
        try {
            TripImpl t = new TripImpl();
            t.setCarId(CarDao.getDefaultCar(db).getId());
            t.setCarDistanceUnit(CarDao.getDefaultCar(db).getDistanceUnit());
            t.setStartDate(DateUtils.parseDBDate("2024-01-25 10:00:00"));
            t.setStartOdometerUser("1650");
            t.setEndOdometerUser("1720");
            TripDao.createTrip(db, t);
        } finally {
            db.close();
        }
        row(0); // the note's row: no distances
        ((Spinner) fragment.getView().findViewById(R.id.itemsType)).setSelection(4);
        // Type 4 leaves only the trip. It is bound into a view that last held the note, which has
        // no distances, so the test checks the distances are filled and made visible again.
        rowsShown("1");
        TextView distances = row(0).findViewById(R.id.row3col1);
        // The start reading 1650 and the distance 1720 - 1650 = 70, both in the default car's
        // miles.
        assertEquals("1,650 miles / 70 miles", distances.getText().toString());
        assertEquals(View.VISIBLE, distances.getVisibility());
    }
}
