/*
 * Saves a service record through ServiceItemActivity, whose service field opens
 * ServiceCategoryDialogActivity for a result. The test runs that dialog itself, ticks two of its
 * three categories and hands the dialog's result back to the form. The stored record is then read
 * through ServicesDao. It is reopened by id to check that the form is filled again with the same
 * categories and cost.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceRecordVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceItemActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void savesAServiceWithTheCategoriesPickedInTheDialog() {
        ServiceItemActivity a = Robolectric.buildActivity(ServiceItemActivity.class,
                new Intent(ctx, ServiceItemActivity.class)).setup().get();
        ((TextView) a.findViewById(R.id.odometer)).setText("12000");
        ((TextView) a.findViewById(R.id.cost)).setText("150");
        // Tapping the service field starts the category dialog for a result instead of editing
        // text.
        a.findViewById(R.id.service).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ServiceCategoryDialogActivity.class.getName(), pick.getComponent().getClassName());

        ServiceCategoryDialogActivity dialog = Robolectric.buildActivity(ServiceCategoryDialogActivity.class, pick)
                .setup().get();
        ListView list = dialog.getListView();
        // The dialog lists three categories, so positions 0 and 2 are the first and the last.
        assertEquals(3, list.getCount());
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        dialog.findViewById(R.id.OK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog was built on its own, so its result intent is delivered to the form here
        // together with the request intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // The field lists the picked categories one per line, in list order.
        String services = list.getItemAtPosition(0) + "\n" + list.getItemAtPosition(2);
        assertEquals(services, ((TextView) a.findViewById(R.id.service)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertTrue(a.isFinishing());

        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        // ServiceRecordResult pairs the cursor c with parse, which reads the row the cursor is on.
        // The cursor must be moved before parse is called and closed by the caller.
        ServicesDao.ServiceRecordResult all = ServicesDao.getAllServiceRecords(db);
        assertEquals(1, all.c.getCount());
        all.c.moveToFirst();
        ServiceRecordVO saved = all.parse();
        all.c.close();
        db.close();
        assertEquals(12000, saved.getOdometerUserNumber(), 0.01);
        assertEquals(150, saved.getCostAmount().getValuePosCurrencyNumber(), 0.01);
        // Two ids are stored, one for each ticked category.
        assertEquals(2, saved.getServiceIds().size());

        ServiceItemActivity edit = Robolectric.buildActivity(ServiceItemActivity.class,
                new Intent(ctx, ServiceItemActivity.class).putExtra("_id", saved.getId())).setup().get();
        assertEquals(services, ((TextView) edit.findViewById(R.id.service)).getText().toString());
        // The cost is compared as a number, so a different text format of 150 in the form still
        // matches.
        assertEquals(150, Double.parseDouble(((TextView) edit.findViewById(R.id.cost)).getText().toString()), 0.01);
    }
}
