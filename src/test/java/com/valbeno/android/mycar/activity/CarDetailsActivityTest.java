/*
 * Tests CarDetailsActivity under Robolectric. open builds the screen for a new car (id 0) or an
 * existing one, addCar fills in a name, the diesel fuel type and an initial mileage of 1200 and
 * then saves, and car reads a car back by name over a short-lived database connection. One test
 * adds, renames and deletes a car. The other checks that an empty name, a name already in use, or
 * a purchase mileage above the initial mileage keeps the screen open and stores nothing.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.BaseColumns;
import android.widget.EditText;
import android.widget.Spinner;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarDetailsActivityTest {

    private CarDetailsActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailsActivity.class);
        // An id of 0 stands for a new car, so no _ID extra is sent.
        if (id != 0) {
            intent.putExtra(BaseColumns._ID, id);
        }
        return Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();
    }

    private static void type(CarDetailsActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CarVO car(String name) {
        MyCarDbAdapter db = new MyCarDbAdapter(RuntimeEnvironment.getApplication()).openReadable();
        // The connection is closed even if the lookup throws. The assertions expect null when no
        // car has the name.
        try {
            return CarDao.getCarByName(db, name);
        } finally {
            db.close();
        }
    }

    private CarDetailsActivity addCar(String name) {
        CarDetailsActivity a = open(0);
        type(a, R.id.name, name);
        ((Spinner) a.findViewById(R.id.fuel_type)).setSelection(CarFuelTypeE.DIESEL_ONLY.ordinal());
        type(a, R.id.init_mileage, "1200");
        shadowOf(a).clickMenuItem(R.id.menu_save);
        return a;
    }

    @Test
    public void addEditAndDeleteACar() {
        CarDetailsActivity add = addCar("Van");
        assertTrue(add.isFinishing());
        CarVO van = car("Van");
        assertEquals(CarFuelTypeE.DIESEL_ONLY, van.getFuelType());
        // The mileage is compared as a user-unit number, within 0.01.
        assertEquals(1200, van.getInitMileageUserNumber(), 0.01);

        CarDetailsActivity edit = open(van.getId());
        assertEquals("Van", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        type(edit, R.id.name, "Blue van");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // Renaming keeps the id: the old name finds nothing, and the new name finds the same car.
        assertNull(car("Van"));
        assertEquals(van.getId(), car("Blue van").getId());

        CarDetailsActivity delete = open(van.getId());
        shadowOf(delete).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the confirmation runs before the database is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(car("Blue van"));
        assertTrue(delete.isFinishing());
    }

    @Test
    public void aCarNeedsAFreeNameAndAPurchaseMileageUpToTheInitialMileage() {
        assertFalse(addCar("").isFinishing());
        addCar("Van");
        // The second car with the same name is refused, and the error is shown on the name field.
        CarDetailsActivity twice = addCar("Van");
        assertFalse(twice.isFinishing());
        assertNotNull(((EditText) twice.findViewById(R.id.name)).getError());

        CarDetailsActivity mileage = open(0);
        type(mileage, R.id.name, "Bike");
        type(mileage, R.id.init_mileage, "100");
        // A purchase mileage of 500 is above the initial 100, so saving must be refused.
        type(mileage, R.id.purchase_init_mileage, "500");
        shadowOf(mileage).clickMenuItem(R.id.menu_save);
        assertFalse(mileage.isFinishing());
        assertNull(car("Bike"));
    }
}
