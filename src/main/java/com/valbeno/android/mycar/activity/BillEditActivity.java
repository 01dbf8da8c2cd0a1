/*
 * Edits one bill row. onCreate reads the row id from the intent extras and loads the bill types.
 * When the id is non-zero and found, it also loads the bill and fills the form from it; otherwise
 * it fills defaults for a new bill. The database is opened only for each load or write and is
 * closed in a finally block. onButtonOK rebuilds a BillVO from the widgets and hands it to save,
 * which updates when load found an old bill and creates otherwise. Subclasses can override
 * isRecurrentBillOnly, load, save and delete to reuse the same form.
 */
package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsCostEditActivity;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.fragment.DateTimePickerDialogFragment;
import com.valbeno.android.mycar.activity.fragment.OnDateTimeSetCallBack;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.activity.helper.PaymentMethodHelper;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Add / edit / delete a bill, optionally repeated (a recurrent bill is then created with it).
 */
public class BillEditActivity extends MyCarsCostEditActivity implements OnDateTimeSetCallBack {
    /**
     * Date-and-time granularity used for every date formatted into mDate, both when loading and
     * after the picker returns.
     */
    private static final DateType BILL_DATE_TYPE = DateType.DATETIME;

    private CarSpinnerHelper mCarSpinnerHelper;
    private TextView mDate;
    private EditText mNote;
    private EditText mFreqValue;
    private MyCarsSpinner mFreqType;
    private MyCarsSpinner mBillTypeSpinner;
    private MyCarsSpinner mPaymentMethodSpinner;
    private ImageButton mAdminPaymentMethod;
    private PictureGridView mPictureGridView;
    /**
     * Bill types in spinner order: a spinner position is the index into this list, which is how
     * onButtonOK maps a selection back to a type id.
     */
    private List<BillTypeVO> mBillTypes;
    /**
     * Bill as read by load. When it is non-null, save updates instead of creating, and this bill
     * supplies the remote key and event code kept across the update.
     */
    private BillVO mOldBill;
    protected CheckBox mRecurrent;
    protected CheckBox mEnabled;
    /**
     * Row id of the edited bill; 0 means a new bill, and isCreateMode relies on that.
     */
    protected long mRowId;

    /**
     * Hook for subclasses: true shows the enabled box, hides the pictures, checks the recurrent
     * box for new rows and locks it.
     */
    protected boolean isRecurrentBillOnly() {
        return false;
    }

    /**
     * Stores the loaded bill in mOldBill as a side effect, so save can tell an update from a
     * create. A null result leaves the form in create mode.
     */
    protected BillVO load(MyCarDbAdapter db, long id) {
        return mOldBill = BillsDao.getBill(db, id);
    }

    /**
     * An update copies the remote key and event code from the stored bill, because the VO built by
     * onButtonOK sets neither. A MyCarsException from the DAO is shown as a toast by onButtonOK.
     */
    protected void save(MyCarDbAdapter db, BillVO vo) throws MyCarsException {
        if (mOldBill != null) {
            vo.setRemoteKey(mOldBill.getRemoteKey());
            vo.setEventCode(mOldBill.getEventCode());
            BillsDao.updateBill(this, db, vo);
        } else {
            BillsDao.createBill(this, db, vo);
        }
    }

    /**
     * Deletes by mRowId; the caller opens the database writable and closes it afterwards.
     */
    protected void delete(MyCarDbAdapter db) {
        BillsDao.deleteBill(db, mRowId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDate = findViewById(R.id.date);
        super.initWidgets(mDate);
        mNote = findViewById(R.id.note);
        mRecurrent = findViewById(R.id.recurrent);
        mEnabled = findViewById(R.id.enabled);
        mFreqValue = findViewById(R.id.freq_value);
        mFreqType = new MyCarsSpinner((Spinner) findViewById(R.id.freq_type));
        mBillTypeSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.bill_type));
        mPaymentMethodSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.payment_method));
        mAdminPaymentMethod = findViewById(R.id.admin_payment_method);
        mPictureGridView = findViewById(R.id.pictures_grid);
        mPictureGridView.setActivity(this, "bill", mFolderPermissionResult);
        mCarSpinnerHelper = new CarSpinnerHelper(this, false);
        mCarSpinnerHelper.setSpinner((Spinner) findViewById(R.id.car));
        PaymentMethodHelper.initPaymentMethodSpinner(this, mDate, mPaymentMethodSpinner, mAdminPaymentMethod);
        // Visibility depends only on the hook, so a recurrent-only subclass shows the enabled box
        // and no picture grid.
        mEnabled.setVisibility(isRecurrentBillOnly() ? View.VISIBLE : View.GONE);
        mPictureGridView.setVisibility(isRecurrentBillOnly() ? View.GONE : View.VISIBLE);

        final Bundle extras = getIntent().getExtras();
        // Missing extras mean a new bill; a bundle without _id also yields 0 from getLong.
        mRowId = extras == null ? 0 : extras.getLong("_id");
        BillVO vo = null;
        final MyCarDbAdapter db = new MyCarDbAdapter(this);
        db.openReadable();
        try {
            // Types are loaded before the bill, so the spinner already has its items when the
            // loaded bill's type is selected.
            mBillTypes = BillsDao.getAllBillTypes(db);
            final List<String> names = new ArrayList<>();
            for (BillTypeVO type : mBillTypes) {
                names.add(type.getName());
            }
            mBillTypeSpinner.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapter(this, names));
            if (mRowId != 0) {
                vo = load(db, mRowId);
            }
            if (vo != null) {
                mCarSpinnerHelper.setCarName(vo.getCarName(db));
                mDate.setText(DateUtils.formatUserDate(vo.getDate(), BILL_DATE_TYPE));
                // Linear search for the stored type id; if none matches, the spinner keeps its
                // default position. Example: with types of ids 3, 7 and 9, a bill of type 7
                // selects position 1.
                for (int i = 0; i < mBillTypes.size(); i++) {
                    if (mBillTypes.get(i).getId() == vo.getBillTypeId()) {
                        mBillTypeSpinner.setSelection(i);
                    }
                }
                PaymentMethodHelper.setSpinnerPosition(this, vo.getPaymentMethod(), mPaymentMethodSpinner);
                mNote.setText(vo.getNote());
                mRecurrent.setChecked(vo.isRecurrent());
                mFreqValue.setText(Integer.toString(vo.getEventFreqValue()));
                mFreqType.setSelection(vo.getEventFreqType().getValue());
                voToWidget(vo.getCostAmount(), vo.getDate());
                mPictureGridView.voToWidget(vo);
            } else {
                // An id that was given but not found falls back to create mode, and since mOldBill
                // stayed null, save will create a new row.
                mRowId = 0;
                // A caller may preselect a car by name through the "name" extra.
                if (extras != null && extras.getString("name") != null) {
                    mCarSpinnerHelper.setCarName(extras.getString("name"));
                }
                mDate.setText(DateUtils.getNow(BILL_DATE_TYPE));
                mRecurrent.setChecked(isRecurrentBillOnly());
                mFreqValue.setText("1");
                // New bills default to repeating every 1 month.
                mFreqType.setSelection(TimeFrequencyType.MONTHS.getValue());
                initDefaultValues(new Date());
                mPictureGridView.initNewPic(PictureTypeE.BILL);
                // The current car's payment method becomes the default; it is read here while the
                // database is still open.
                final CarVO car = mCarSpinnerHelper.getCurrentCarVO(db);
                if (car != null) {
                    PaymentMethodHelper.setSpinnerPosition(this, car.getPaymentMethod(), mPaymentMethodSpinner);
                }
            }
        } finally {
            db.close();
        }
        // A bill's repetition is set when it is created; a recurrent bill always repeats
        mRecurrent.setEnabled(!isRecurrentBillOnly() && isCreateMode());
        // The picker starts from the text currently shown and reports the chosen date back through
        // onDateSet.
        mDate.setOnClickListener(view -> DateTimePickerDialogFragment.newInstance(mDate.getText().toString())
                .show(getSupportFragmentManager(), "dateTimeDialog"));
        // Passes null for a new bill, since vo is only set when a stored bill was loaded.
        initCostStuff(vo != null ? vo.getCostAmount() : null);
        // Attached only after all initial setText and setSelection calls above have run.
        addWidgetWatchers();
    }

    @Override
    protected void addWidgetWatchers() {
        // Keeps the base class's watchers, then registers each widget of this form.
        super.addWidgetWatchers();
        addWidgetWatcher(mCarSpinnerHelper);
        addWidgetWatcher(mDate);
        addWidgetWatcher(mNote);
        addWidgetWatcher(mBillTypeSpinner);
        addWidgetWatcher(mPaymentMethodSpinner);
        addWidgetWatcher(mRecurrent);
        addWidgetWatcher(mEnabled);
        addWidgetWatcher(mFreqValue);
        addWidgetWatcher(mFreqType);
        addWidgetWatcher(mPictureGridView);
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.bill;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.bill_edit;
    }

    @Override
    protected boolean isCreateMode() {
        // Meaningful after onCreate has resolved the id; an id that was not found has been reset
        // to 0 there.
        return mRowId == 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the payment-method admin screen returns, the spinner is rebuilt and given the
        // method that was selected before.
        if (PaymentMethodHelper.PAYMENT_METHOD_DIALOG_ID == requestCode) {
            PaymentMethodHelper.initPaymentMethodSpinner(this, mDate, mPaymentMethodSpinner, mAdminPaymentMethod,
                    (String) mPaymentMethodSpinner.getSelectedItem());
        } else if (MyCarsConstants.TAKE_PHOTO_CODE == requestCode || MyCarsConstants.action_select == requestCode) {
            mPictureGridView.onActivityResult(requestCode, data);
        }
    }

    @Override
    protected void onButtonDelete() {
        // Deletion happens only on the positive answer; the negative button just closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle(R.string.are_you_sure).setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    final MyCarDbAdapter db = new MyCarDbAdapter(this);
                    db.openWriteable();
                    try {
                        delete(db);
                    } finally {
                        db.close();
                    }
                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    // getClass().getSimpleName() makes subclasses report their own name in the
                    // tracked event.
                    MyCarTracker.getInstance().trackEventAdmin("Delete", getClass().getSimpleName(), 1L);
                    finish();
                }).show();
    }

    @Override
    protected void onButtonOK() {
        final MyCarDbAdapter db = new MyCarDbAdapter(this);
        db.openWriteable();
        try {
            final BillVO vo = new BillVO();
            // An id of 0 together with no old bill means create.
            vo.setId(mRowId);
            vo.setCarId(CarDao.getCarIdByName(db, mCarSpinnerHelper.getSelectedCarName()));
            vo.setDateUser(mDate.getText().toString());
            final int type = mBillTypeSpinner.getSelectedItemPosition();
            // A position outside the list, such as -1 when nothing is selected, stores type id 0.
            vo.setBillTypeId(type >= 0 && type < mBillTypes.size() ? mBillTypes.get(type).getId() : 0);
            vo.setPaymentMethod(SpinnerUtils.getSpinnerSelectedItem(mPaymentMethodSpinner));
            vo.setNote(mNote.getText().toString());
            vo.setRecurrent(mRecurrent.isChecked());
            vo.setEventFreqType(TimeFrequencyType.valueOf(mFreqType.getSelectedItemPosition()));
            // An empty frequency field stores 0.
            vo.setEventFreqValue(mFreqValue.length() > 0 ? Integer.parseInt(mFreqValue.getText().toString()) : 0);
            fillVoFromForm(vo.getCostAmount());
            PictureHelper.widgetToVo(vo, mPictureGridView);
            save(db, vo);
        } catch (MyCarsException e) {
            e.toast(this, null);
            return;
        } finally {
            db.close();
        }
        // save never changes mRowId, so isCreateMode still tells whether this was a new bill.
        Toast.makeText(this, isCreateMode() ? R.string.created : R.string.updated, Toast.LENGTH_SHORT).show();
        MyCarTracker.getInstance().trackEventAdmin(isCreateMode() ? "Add" : "Update", getClass().getSimpleName(), 1L);
        finish();
    }

    @Override
    public void onDateSet(Date date, int id) {
        // The base class handles the date first, then the field shows it as date and time.
        super.onDateSet(date, id);
        mDate.setText(DateUtils.formatUserDate(date, BILL_DATE_TYPE));
    }
}
