package com.valbeno.android.mycar.activity;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.RecurrentBillVO;

/**
 * Add / edit / delete a recurrent bill: its service and alarms create the due bills.
 */
public class RecurrentBillEditActivity extends BillEditActivity {
    private RecurrentBillVO mOldRecurrentBill;

    @Override
    protected boolean isRecurrentBillOnly() {
        return true;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.recurrent_bill;
    }

    @Override
    protected BillVO load(MyCarDbAdapter db, long id) {
        mOldRecurrentBill = (RecurrentBillVO) RecurrentBillDao.get(db, id);
        if (mOldRecurrentBill == null) {
            return null;
        }
        mEnabled.setChecked(mOldRecurrentBill.isEnabled());
        final BillVO vo = mOldRecurrentBill.createBill();
        vo.setDate(mOldRecurrentBill.getStartDate());
        vo.setEventFreqType(mOldRecurrentBill.getEventFreqType());
        return vo;
    }

    @Override
    protected void save(MyCarDbAdapter db, BillVO bill) {
        final RecurrentBillVO vo = new RecurrentBillVO(bill);
        vo.setEnabled(mEnabled.isChecked());
        if (mOldRecurrentBill == null) {
            vo.setLastDate(null);
            RecurrentBillDao.create(this, db, vo);
        } else {
            vo.setId(mOldRecurrentBill.getId());
            vo.setEventCode(mOldRecurrentBill.getEventCode());
            vo.setLastDate(mOldRecurrentBill.getLastDate());
            RecurrentBillDao.update(this, db, vo);
        }
    }

    @Override
    protected void delete(MyCarDbAdapter db) {
        RecurrentBillDao.delete(db, mRowId);
    }
}
