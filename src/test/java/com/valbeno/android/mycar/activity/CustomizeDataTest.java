/*
 * Robolectric tests of the Customize data screens. Each test taps a row of the drawer's Customize
 * data list and opens the list screen that row starts. It then adds, renames or deletes entries
 * through dialogs or an edit screen, checking both the visible rows and what the DAOs read back
 * from the database. tapCustomizeRow hosts the list fragment in DrawerFragmentHost. fillDialog,
 * tapRow and deleteRow act the way a user would, and each idles the main looper so list refreshes
 * land before the next assertion. Row 0 opens service categories, 1 bill types, 2 fuel subtypes, 3
 * payment methods, and 4 to 9 six plain named lists.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.valbeno.android.mycar.activity.main.CustomizeDataListFragment;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.FuelTypeE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomizeDataTest {

    /**
     * Runs the activity through create, start and resume, so its views and options menu exist when
     * the call returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a row of the Customize data list; returns the screen it starts. */
    private static Intent tapCustomizeRow(int row) {
        DrawerFragmentHost host = DrawerFragmentHost.show(new CustomizeDataListFragment());
        RecyclerView rows = host.findViewById(android.R.id.list);
        // Scrolls first so the row's view holder is laid out; findViewHolderForAdapterPosition
        // returns null for positions not currently bound, and the click line would then fail.
        rows.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Returns the intent the row click started; getNextStartedActivity also removes it from
        // the shadow's queue.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Collects the names shown in the list by reading column 1 of each cursor row the adapter
     * holds. The order follows the adapter, so indexOf on the result gives a list position.
     */
    private static List<String> rows(EnumListActivity list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Cursor) adapter.getItem(i)).getString(1));
        }
        return names;
    }

    /** Fills the add/rename dialog and presses Save; returns the dialog. */
    private static AlertDialog fillDialog(String name) {
        // Works on the newest dialog, so it serves both add and rename dialogs. Called twice, it
        // retries in a dialog that refused the first name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the dialog instead of checking it, so callers can assert whether it stayed open,
        // which is how a refused name shows.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void tapRow(EnumListActivity list, String name) {
        ListView view = list.getListView();
        int position = rows(list).indexOf(name);
        // The item view is passed as null; the click carries only the position and the row id the
        // adapter reports for it.
        view.performItemClick(null, position, view.getItemIdAtPosition(position));
    }

    private static void deleteRow(Activity list, ListView view, int position) {
        // A bare menu item carrying only the delete id. Its getMenuInfo returns the position and
        // row id a long press on that row would attach, so onContextItemSelected can be called
        // directly.
        MenuItem delete = new RoboMenuItem(R.id.menu_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, view.getItemIdAtPosition(position));
            }
        };
        list.onContextItemSelected(delete);
        // Deleting asks for confirmation, so the positive button of the newest dialog is pressed,
        // then the looper is idled so the list refreshes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paymentMethodsAreAddedRenamedAndDeleted() {
        // Row 3 of the Customize data list opens the payment methods list.
        EnumListActivity list = open(EnumListActivity.class, tapCustomizeRow(3));
        assertEquals("Payment methods", list.getSupportActionBar().getTitle().toString());

        shadowOf(list).clickMenuItem(2100);
        // fillDialog acts on the dialog the menu click just opened; saving Voucher should add it
        // to the rows.
        fillDialog("Voucher");
        assertTrue(rows(list).contains("Voucher"));

        // Tapping an existing row opens a rename dialog filled with its current name; saving a new
        // name replaces the row instead of adding one.
        tapRow(list, "Voucher");
        assertEquals("Voucher", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name))
                .getText().toString());
        fillDialog("Gift card");
        assertTrue(rows(list).contains("Gift card"));
        assertFalse(rows(list).contains("Voucher"));

        deleteRow(list, list.getListView(), rows(list).indexOf("Gift card"));
        assertFalse(rows(list).contains("Gift card"));
        // Deletion is checked in the stored strings as well, and the screen is expected to report
        // RESULT_OK to its caller.
        assertFalse(Arrays.asList(EnumDao.getEnumStrings(list, "PaymentMethod")).contains("Gift card"));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedAndTheDialogStays() {
        EnumListActivity list = open(EnumListActivity.class, tapCustomizeRow(3));
        // Row count taken before the two refused attempts, to show that neither one added
        // anything.
        int count = rows(list).size();

        shadowOf(list).clickMenuItem(2100);
        // Whitespace-only and already-used names are both refused and leave the dialog open; the
        // second attempt reuses the same dialog.
        assertTrue(fillDialog("  ").isShowing());
        assertTrue(fillDialog("Cash").isShowing());
        assertEquals(count, rows(list).size());

        // renaming to its own name is allowed
        tapRow(list, "Cash");
        assertFalse(fillDialog("Cash").isShowing());
    }

    @Test
    public void eachRowOpensItsList() {
        // Rows 0 to 2 start their own list activities. Rows 4 to 9 all open EnumListActivity and
        // differ only by title, so titles[row - 4] maps row 4 to Driving styles.
        assertEquals(ServiceCategoryListActivity.class.getName(), tapCustomizeRow(0).getComponent().getClassName());
        assertEquals(BillTypesListActivity.class.getName(), tapCustomizeRow(1).getComponent().getClassName());
        assertEquals(FuelSubTypeListActivity.class.getName(), tapCustomizeRow(2).getComponent().getClassName());
        String[] titles = {"Driving styles", "Road types", "Trip types", "Note types", "Tags", "Clients"};
        for (int row = 4; row <= 9; row++) {
            EnumListActivity list = open(EnumListActivity.class, tapCustomizeRow(row));
            assertEquals(titles[row - 4], list.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void aFuelSubtypeIsStoredForTheChosenFuel() {
        EnumListActivity list = open(FuelSubTypeListActivity.class, tapCustomizeRow(2));
        // After the add dialog opens, DIESEL is picked by its index in FuelTypeE.values(). This
        // matches the spinner only if the spinner lists fuels in declaration order.
        shadowOf(list).clickMenuItem(2100);
        ((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fuel_type))
                .setSelection(Arrays.asList(FuelTypeE.values()).indexOf(FuelTypeE.DIESEL));
        fillDialog("B30");

        // The subtype must appear under DIESEL and not under PETROL, which shows it was stored
        // against the chosen fuel.
        MyCarDbAdapter db = new MyCarDbAdapter(list);
        db.openReadable();
        assertTrue(Arrays.asList(EnumDao.getAllFuelSubtypes(db, FuelTypeE.DIESEL)).contains("B30"));
        assertFalse(Arrays.asList(EnumDao.getAllFuelSubtypes(db, FuelTypeE.PETROL)).contains("B30"));
        db.close();
    }

    @Test
    public void billTypesAreAddedRenamedAndDeleted() {
        EnumListActivity list = open(BillTypesListActivity.class, tapCustomizeRow(1));
        shadowOf(list).clickMenuItem(2100);
        // The description is filled before fillDialog presses Save, because fillDialog only fills
        // the name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.desc)).setText("Garage rent");
        fillDialog("Garage");
        assertTrue(rows(list).contains("Garage"));

        tapRow(list, "Garage");
        // The test expects Tax to be refused with the dialog left open; the next fillDialog then
        // renames through that same dialog.
        assertTrue(fillDialog("Tax").isShowing());
        fillDialog("Garage box");
        assertTrue(rows(list).contains("Garage box"));

        deleteRow(list, list.getListView(), rows(list).indexOf("Garage box"));
        assertFalse(rows(list).contains("Garage box"));
    }

    @Test
    public void serviceCategoriesAreAddedEditedAndDeleted() {
        ServiceCategoryListActivity list = open(ServiceCategoryListActivity.class, tapCustomizeRow(0));
        // Service categories use a separate edit screen instead of a dialog; the started
        // ServiceCategoryActivity is built from the intent the list launched.
        shadowOf(list).clickMenuItem(2100);
        ServiceCategoryActivity edit = open(ServiceCategoryActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.name)).setText("Brakes");
        ((EditText) edit.findViewById(R.id.desc)).setText("Pads and discs");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // A successful save finishes the edit screen; the refused save further down leaves it
        // open.
        assertTrue(edit.isFinishing());

        MyCarDbAdapter db = new MyCarDbAdapter(list);
        // This connection stays open across all the edits below and is closed at the end of the
        // test.
        db.openWriteable();
        long id = ServicesDao.getServiceCategoryByName(db, "Brakes").getId();
        assertEquals("Pads and discs", ServicesDao.getServiceCategory(db, id).getDesc());

        // A new list screen is built to show the added category. The row is then found by matching
        // its id, and position stays -1 if no row has that id.
        list = open(ServiceCategoryListActivity.class, new Intent(list, ServiceCategoryListActivity.class));
        ListView view = list.getListView();
        int position = -1;
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemIdAtPosition(i) == id) {
                position = i;
            }
        }
        view.performItemClick(null, position, id);
        edit = open(ServiceCategoryActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Brakes", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        ((EditText) edit.findViewById(R.id.name)).setText("Basic service");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The rename to Basic service is expected to be refused, leaving the screen open; the
        // rename to Brake pads then saves.
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.name)).setText("Brake pads");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        assertEquals("Brake pads", ServicesDao.getServiceCategory(db, id).getName());

        deleteRow(list, view, position);
        // After deletion, a lookup by the name is expected to return a category whose id is 0.
        assertEquals(0, ServicesDao.getServiceCategoryByName(db, "Brake pads").getId());
        db.close();
    }
}
