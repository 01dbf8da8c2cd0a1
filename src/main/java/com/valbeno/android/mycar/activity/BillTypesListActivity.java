/*
 * Supplies the bill-type hooks that EnumListActivity calls for the title, cursor, row binding,
 * form setup, save and delete, all of them through mDbHelper.
 */
package com.valbeno.android.mycar.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.model.BillTypeVO;

/**
 * Customize data: the bill types (name and description).
 */
public class BillTypesListActivity extends EnumListActivity {

    @Override
    protected int getTitleId() {
        return R.string.entity_name_bill_type;
    }

    @Override
    protected Cursor getCursor() {
        return BillsDao.getAllBillTypeLocalCursor(mDbHelper);
    }

    @Override
    protected void bindRow(View row, Cursor cursor) {
        // In the cursor from getAllBillTypeLocalCursor, column 1 is the name and column 2 the
        // description.
        setRow(row, cursor.getString(1), cursor.getString(2));
    }

    @Override
    protected void initForm(View form, long id) {
        TextView desc = form.findViewById(R.id.desc);
        desc.setVisibility(View.VISIBLE);
        // Id 0 means a new type, so the form stays empty apart from showing the description field.
        if (id != 0) {
            BillTypeVO vo = BillsDao.getBillType(mDbHelper, id);
            ((TextView) form.findViewById(R.id.name)).setText(vo.getName());
            desc.setText(vo.getDesc());
        }
    }

    @Override
    protected void save(View form, long id) throws MyCarsException {
        // Editing starts from the stored row, so any fields the form does not show keep their
        // stored values.
        BillTypeVO vo = id == 0 ? new BillTypeVO() : BillsDao.getBillType(mDbHelper, id);
        vo.setName(text(form, R.id.name));
        vo.setDesc(text(form, R.id.desc));
        // checkName receives the new name, any type already stored under that name and the edited
        // id, and it runs before anything is written.
        checkName(vo.getName(), BillsDao.getBillTypeByName(mDbHelper, vo.getName()), id);
        if (id == 0) {
            BillsDao.createBillType(mDbHelper, vo);
        } else {
            BillsDao.updateBillType(mDbHelper, vo);
        }
    }

    @Override
    protected boolean delete(long id) {
        return BillsDao.deleteBillType(mDbHelper, id);
    }
}
