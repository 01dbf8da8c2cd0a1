/*
 * Exercises the reminders list screen of the main activity: adding a reminder from the floating
 * button, editing it by tapping its row, filtering by type, deleting it through the context menu,
 * and checking the events the service stores for it. Each test opens the main activity and
 * switches the drawer to the events section. Saves go through the real ReminderActivity, started
 * from the intent the main activity recorded. Because events are computed in the background, the
 * tests poll with waitFor from the notification tests, and rows() forces a layout so that the
 * RecyclerView actually creates its row views.
 */
package com.valbeno.android.mycar.activity.reminder;

import static android.os.Looper.getMainLooper;
import static com.valbeno.android.mycar.activity.reminder.ReminderNotificationTest.events;
import static com.valbeno.android.mycar.activity.reminder.ReminderNotificationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valbeno.android.mycar.activity.MyCarsMainActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private MyCarsMainActivity main;
    private RecyclerView list;

    @Before
    public void openEvents() {
        // setup() runs the activity through create, start and resume, so the drawer and its
        // fragments already exist.
        main = Robolectric.buildActivity(MyCarsMainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selects the events entry as a drawer tap would. The idle lets the fragment transaction
        // run before the list is looked up.
        drawer.getMenu().performIdentifierAction(R.id.nav_events, 0);
        shadowOf(getMainLooper()).idle();
        list = main.findViewById(android.R.id.list);
    }

    private int rows() {
        shadowOf(getMainLooper()).idle();
        // The RecyclerView creates no child views until it is measured and laid out, so it gets a
        // fixed 1000×2000 px box. Without this, getChildCount() would stay 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // A hidden list counts as empty, which matches the screen showing its empty view instead.
        return list.getVisibility() == View.VISIBLE ? list.getChildCount() : 0;
    }

    private String row(int id) {
        // Reads a text view from the first visible row only, which is enough because the tests
        // never have more than one row.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Fills the reminder screen started by intent with a reminder of the type at typePosition and saves it. */
    private ReminderActivity fill(Intent intent, int typePosition, String name, String months) {
        ReminderActivity edit = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        // Lets the screen finish loading before the type spinner is changed.
        shadowOf(getMainLooper()).idle();
        ((Spinner) edit.findViewById(R.id.reminder_type)).setSelection(typePosition);
        // The spinner's selection callback runs on the looper, so the name field's visibility is
        // updated only after this idle.
        shadowOf(getMainLooper()).idle();
        if (name != null) {
            // The name field must be visible for the chosen type; a null name skips both the check
            // and the field.
            assertEquals(View.VISIBLE, edit.findViewById(R.id.other_name).getVisibility());
            ((EditText) edit.findViewById(R.id.other_name)).setText(name);
        }
        ((EditText) edit.findViewById(R.id.freq1_value)).setText(months);
        // A screen that is finishing after Save means it accepted the input; one that stays open
        // rejected it.
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        return edit;
    }

    /** Saves an "other" reminder. */
    private ReminderActivity save(Intent intent, String name, String months) {
        // Type position 1 is the one for which the name field is shown, as the name check in fill
        // requires.
        ReminderActivity edit = fill(intent, 1, name, months);
        assertTrue(edit.isFinishing());
        return edit;
    }

    /** Adds a 6-monthly "Inspection" reminder from the list's add button, and waits for its row. */
    private void addInspection() throws Exception {
        main.findViewById(R.id.button_fab).performClick();
        // The floating button does not start the screen under Robolectric; it only records the
        // intent, so the test starts it here itself.
        save(shadowOf(main).getNextStartedActivity(), "Inspection", "6");
        waitFor(() -> rows() == 1);
    }

    @Test
    public void addedReminderShowsWithItsNextEvent() throws Exception {
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listEmpty).getVisibility());
        addInspection();
        assertEquals("Inspection", row(R.id.name));
        // The 6 entered in the frequency field shows up as "6 months".
        assertEquals("6 months", row(R.id.frequencyMessage));
        // Passes the actual text as the failure message, so a failure shows what the row held.
        assertTrue(row(R.id.nextValue), row(R.id.nextValue).startsWith("My car  "));
    }

    @Test
    public void tapEditsTheReminderTheTypeFilterHidesItAndDeleteRemovesIt() throws Exception {
        addInspection();

        list.getChildAt(0).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // A tap opens the editor for an existing reminder, identified by its "_id" extra.
        assertTrue(edit.getLongExtra("_id", 0) > 0);
        save(edit, "Tyres", "12");
        waitFor(() -> rows() == 1 && "Tyres".equals(row(R.id.name)));
        // Editing keeps a single event rather than adding a second one.
        assertEquals(1, events(main, edit.getLongExtra("_id", 0)).size());

        Spinner type = main.findViewById(R.id.reminder_type);
        type.setSelection(3); // Bill
        waitFor(() -> rows() == 0);
        type.setSelection(2); // Other
        waitFor(() -> rows() == 1);

        list.getChildAt(0).performLongClick();
        RemindersListFragment fragment = (RemindersListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Calls the fragment's context menu handler directly with a delete item, since the long
        // click alone only opens the menu.
        fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_delete));
        // Deletion waits for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows() == 0);
        // Deleting the reminder also removes its events.
        assertEquals(0, events(main, edit.getLongExtra("_id", 0)).size());
    }

    @Test
    public void anOtherReminderNeedsANameAndAServiceRecordMovesAServiceReminder() throws Exception {
        main.findViewById(R.id.button_fab).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        // An empty name keeps the screen open and shows the toast below.
        assertFalse(fill(add, 1, "", "6").isFinishing());
        assertEquals("Choose what the reminder is about", ShadowToast.getTextOfLatestToast());

        // every 6 months since today for the first service category: due today, then 6 months after the service
        assertTrue(fill(add, 0, null, "6").isFinishing());
        waitFor(() -> rows() == 1);
        list.getChildAt(0).performClick();
        long id = shadowOf(main).getNextStartedActivity().getLongExtra("_id", 0);
        Date today = DateUtils.getTodayStartOfDay();
        // The first event is due today, the start date.
        assertEquals(today, events(main, id).get(0).getNextTimeDate());

        MyCarDbAdapter db = new MyCarDbAdapter(main).openWriteable();
        ServiceRecordVO service = new ServiceRecordVO();
        service.setCarName(CarDao.getDefaultCar(db).getName(), db);
        service.setDate(DateUtils.addDays(today, 10));
        // The reminder's target id is used as the service category of the new record, tying that
        // record to this reminder.
        service.setServiceIds(Collections.singletonList(ReminderDao.getReminder(db, id).getTargetId()));
        ServicesDao.createServiceRecord(db, service);
        db.close();
        // After a service 10 days from now, the next event becomes that service date plus 6
        // months. The test polls because the recompute runs in the background.
        waitFor(() -> DateUtils.addMonths(DateUtils.addDays(today, 10), 6).equals(events(main, id).get(0).getNextTimeDate()));
    }

    @Test
    public void deletingAServiceCategoryKeepsTheRemindersOfTheCarWithTheSameId() throws Exception {
        addInspection();
        list.getChildAt(0).performClick();
        long id = shadowOf(main).getNextStartedActivity().getLongExtra("_id", 0);
        assertEquals(1, events(main, id).size());

        MyCarDbAdapter db = new MyCarDbAdapter(main).openWriteable();
        // Looks up the service category by its localized default name.
        long category = ServicesDao.getServiceCategoryByName(db, main.getString(R.string.service_major_name)).getId();
        assertEquals(CarDao.getDefaultCar(db).getId(), category); // both are the first row: id 1
        ServicesDao.deleteServiceCategory(db, category);
        db.close();
        // Deleting a category whose id matches the car's id must not remove the events of a
        // reminder about that car.
        assertEquals(1, events(main, id).size());
    }
}
