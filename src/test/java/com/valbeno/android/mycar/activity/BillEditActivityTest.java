/*
 * Drives BillEditActivity through its widgets under Robolectric. It fills in a new bill with the
 * second bill type, a cost of 80, a note and a recurrence of 6, saves it through the menu, and
 * reads the stored bill and its recurrent bill back through the DAOs. It then reopens the bill by
 * its id and checks that the note is reloaded and that the recurrent box is checked but disabled.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.RecurrentBill;
import com.valbeno.android.mycar.model.TimeFrequencyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillEditActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void savesABillRepeatedEverySixMonths() {
        BillEditActivity a = Robolectric.buildActivity(BillEditActivity.class,
                new Intent(ctx, BillEditActivity.class)).setup().get();
        ((Spinner) a.findViewById(R.id.bill_type)).setSelection(1);
        ((TextView) a.findViewById(R.id.cost)).setText("80");
        ((TextView) a.findViewById(R.id.note)).setText("Insurance");
        ((CheckBox) a.findViewById(R.id.recurrent)).setChecked(true);
        ((TextView) a.findViewById(R.id.freq_value)).setText("6");
        // Saving finishes the activity, so isFinishing shows that the input passed validation.
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertTrue(a.isFinishing());

        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        List<BillVO> bills = BillsDao.getAllBills(db);
        assertEquals(1, bills.size());
        BillVO bill = bills.get(0);
        // The amount is checked in the position currency, within 0.01.
        assertEquals(80, bill.getCostAmount().getValuePosCurrencyNumber(), 0.01);
        // Spinner index 1 must match the second bill type from getAllBillTypes, so the test relies
        // on the spinner and the DAO list having the same order.
        assertEquals(BillsDao.getAllBillTypes(db).get(1).getId(), bill.getBillTypeId());
        // The recurrence is found through the bill's event code, which links the two records.
        RecurrentBill recurrence = RecurrentBillDao.getByEventCode(db, bill.getEventCode());
        db.close();
        assertEquals(6, recurrence.getEventFreqValue());
        // Only the number was typed, so MONTHS must be the form's default frequency unit.
        assertEquals(TimeFrequencyType.MONTHS, recurrence.getEventFreqType());

        // The "_id" extra opens the editor on the stored bill instead of on a new one.
        BillEditActivity edit = Robolectric.buildActivity(BillEditActivity.class,
                new Intent(ctx, BillEditActivity.class).putExtra("_id", bill.getId())).setup().get();
        assertEquals("Insurance", ((TextView) edit.findViewById(R.id.note)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.recurrent)).isChecked());
        // Once saved, an existing bill can no longer be switched between recurrent and
        // non-recurrent.
        assertFalse(edit.findViewById(R.id.recurrent).isEnabled());
    }
}
