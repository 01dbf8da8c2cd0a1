/*
 * Edits one reminder in a form. onCreate loads the reminder named by the "_id" extra, or builds a
 * default SERVICE reminder, then copies its fields into the widgets and attaches listeners.
 * onButtonOK reads the widgets back into the same mReminder object and creates or updates the row,
 * and onButtonDelete removes it after confirmation. setTargets rebuilds the target spinner
 * whenever the type changes, and mTargetIds keeps the database ids in the same order as the
 * spinner names so that a selected position maps back to an id. Each database access opens its own
 * adapter and closes it in a finally block.
 */
package com.valbeno.android.mycar.activity.reminder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Add / edit / delete a reminder (extra "_id": the reminder to edit, none or 0 for a new one).
 */
public class ReminderActivity extends MyCarsEditActivity {

    /**
     * Never null once onCreate has run; the type listener and the date picker write into it
     * directly, before OK is pressed.
     */
    private ReminderVO mReminder;
    private MyCarsSpinner mType;
    private MyCarsSpinner mTarget;
    private CarSpinnerHelper mCarSpinnerHelper;
    private EditText mOtherName;
    private EditText mDesc;
    private CheckBox mFreq1Enabled;
    private EditText mFreq1Value;
    private MyCarsSpinner mFreq1Type;
    private TextView mFreq1StartDate;
    private CheckBox mFreq2Enabled;
    private EditText mFreq2Distance;
    private EditText mFreq2StartDistance;
    /**
     * Holds the ids of the entries shown in mTarget, aligned index by index with the spinner
     * positions; it stays empty for OTHER, or when no service category or bill type exists.
     */
    private final List<Long> mTargetIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = new MyCarsSpinner((Spinner) findViewById(R.id.reminder_type));
        mTarget = new MyCarsSpinner((Spinner) findViewById(R.id.target));
        mOtherName = findViewById(R.id.other_name);
        mDesc = findViewById(R.id.desc);
        mFreq1Enabled = findViewById(R.id.freq1_enabled);
        mFreq1Value = findViewById(R.id.freq1_value);
        mFreq1Type = new MyCarsSpinner((Spinner) findViewById(R.id.freq1_type));
        mFreq1StartDate = findViewById(R.id.freq1_start_date);
        mFreq2Enabled = findViewById(R.id.freq2_enabled);
        mFreq2Distance = findViewById(R.id.freq2_distance);
        mFreq2StartDistance = findViewById(R.id.freq2_start_distance);
        mCarSpinnerHelper = new CarSpinnerHelper(this, true);
        mCarSpinnerHelper.setSpinner((Spinner) findViewById(R.id.car));
        mType.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(this, R.array.reminderType));
        mFreq1Type.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(this, R.array.edit_time_frequency));

        final Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing or zero "_id" both mean create mode.
        final long id = extras == null ? 0 : extras.getLong("_id");
        final MyCarDbAdapter db = new MyCarDbAdapter(this).openReadable();
        try {
            // An id of 0 skips the query entirely; if the DAO returns null, the block below falls
            // back to a new reminder.
            mReminder = id == 0 ? null : ReminderDao.getReminder(db, id);
        } finally {
            db.close();
        }
        // Defaults for a new reminder: service type with the distance frequency turned off.
        if (mReminder == null) {
            mReminder = new ReminderVO();
            mReminder.setReminderType(ReminderType.SERVICE);
            mReminder.setFrequency2Enabled(false);
        }
        // Makes sure showStartDate and the date picker always have a date to work from; a missing
        // date becomes today at the start of the day.
        if (mReminder.getFreq1StartDate() == null) {
            mReminder.setFreq1StartDate(DateUtils.getTodayStartOfDay());
        }
        // Spinner positions are treated as ReminderType values, the same mapping that the type
        // listener reverses with valueOf(position).
        mType.setSelection(mReminder.getReminderType().getValue());
        setTargets(mReminder.getReminderType(), mReminder.getTargetId());
        mOtherName.setText(mReminder.getOtherName());
        mCarSpinnerHelper.setCarId(mReminder.getCarId(), this);
        mDesc.setText(mReminder.getDesc());
        mFreq1Enabled.setChecked(mReminder.isFrequency1Enabled());
        mFreq1Value.setText(Integer.toString(mReminder.getFreq1Value()));
        mFreq1Type.setSelection(mReminder.getFreq1Type().getValue());
        showStartDate();
        mFreq2Enabled.setChecked(mReminder.isFrequency2Enabled());
        mFreq2Distance.setText(mReminder.getFreq2DistanceUser());
        mFreq2StartDistance.setText(mReminder.getFreq2StartDistanceUser());

        mType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // The first selection event fires with the position of the stored type, and this
                // comparison keeps it from wiping the loaded target. Only a real change of type
                // reloads the list with target id 0, which selects the first entry.
                if (mReminder.getReminderType().getValue() != position) {
                    mReminder.setReminderType(ReminderType.valueOf(position));
                    setTargets(mReminder.getReminderType(), 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The picker opens on the current start date. Calendar.set(year, month, day) changes only
        // the date fields, so the time of day of the previous value is kept.
        mFreq1StartDate.setOnClickListener(v -> {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(mReminder.getFreq1StartDate());
            new DatePickerDialog(this, (picker, year, month, day) -> {
                cal.set(year, month, day);
                mReminder.setFreq1StartDate(cal.getTime());
                showStartDate();
                // The start date is a TextView that is not registered in addWidgetWatchers, so the
                // change is flagged here by hand.
                setHasFormChanged();
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        });
        addWidgetWatchers();
    }

    private void showStartDate() {
        mFreq1StartDate.setText(DateUtils.formatUserDate(mReminder.getFreq1StartDate(), DateType.SHORT_DATE_FULL_YEAR));
    }

    /** Fills the target spinner with the service categories or bill types; OTHER uses a name instead. */
    private void setTargets(ReminderType type, long targetId) {
        final List<String> names = new ArrayList<>();
        // Cleared before the reload so that ids and names are rebuilt in the same order.
        mTargetIds.clear();
        final MyCarDbAdapter db = new MyCarDbAdapter(this).openReadable();
        try {
            if (ReminderType.SERVICE == type) {
                for (ServiceCategoryVO s : ServicesDao.getAllUsedServiceCategories(db)) {
                    names.add(s.getName());
                    mTargetIds.add(s.getId());
                }
            } else if (ReminderType.BILL == type) {
                for (BillTypeVO b : BillsDao.getAllBillTypes(db)) {
                    names.add(b.getName());
                    mTargetIds.add(b.getId());
                }
            }
        } finally {
            db.close();
        }
        // For OTHER both lists stay empty, so the hidden spinner gets an empty adapter.
        mTarget.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapter(this, names));
        // indexOf returns -1 when the id is absent, for example 0 for a new reminder or after a
        // type change, and Math.max turns that into position 0. With ids [4, 7, 9], target 7
        // selects position 1 and target 0 selects position 0.
        mTarget.setSelection(Math.max(0, mTargetIds.indexOf(targetId)));
        mTarget.setVisibility(ReminderType.OTHER == type ? View.GONE : View.VISIBLE);
        mOtherName.setVisibility(ReminderType.OTHER == type ? View.VISIBLE : View.GONE);
        // bills are reminded on time only
        findViewById(R.id.freq2).setVisibility(ReminderType.BILL == type ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void addWidgetWatchers() {
        // mFreq1StartDate is missing from this list on purpose; its click listener marks the form
        // as changed itself.
        addWidgetWatcher(mType);
        addWidgetWatcher(mTarget);
        addWidgetWatcher(mCarSpinnerHelper);
        addWidgetWatcher(mOtherName);
        addWidgetWatcher(mDesc);
        addWidgetWatcher(mFreq1Enabled);
        addWidgetWatcher(mFreq1Value);
        addWidgetWatcher(mFreq1Type);
        addWidgetWatcher(mFreq2Enabled);
        addWidgetWatcher(mFreq2Distance);
        addWidgetWatcher(mFreq2StartDistance);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.reminder_edit;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.reminder;
    }

    @Override
    protected boolean isCreateMode() {
        // An id of 0 means the reminder has not been stored yet.
        return mReminder == null || mReminder.getId() == 0;
    }

    @Override
    protected void onButtonOK() {
        final ReminderType type = mReminder.getReminderType();
        // OTHER needs a non-blank name; the other types need at least one target entry. Otherwise
        // a toast is shown and the form stays open without saving.
        if (ReminderType.OTHER == type ? StringUtils.isEmpty(mOtherName.getText().toString()) : mTargetIds.isEmpty()) {
            Toast.makeText(this, R.string.reminder_target_required, Toast.LENGTH_LONG).show();
            return;
        }
        // The selected position is turned back into a database id through mTargetIds; the check
        // above guarantees that the list is not empty.
        mReminder.setTargetId(ReminderType.OTHER == type ? 0 : mTargetIds.get(mTarget.getSelectedItemPosition()));
        // The name is kept only for OTHER, so switching types does not store a leftover name.
        mReminder.setOtherName(ReminderType.OTHER == type ? mOtherName.getText().toString().trim() : null);
        mReminder.setCarId(mCarSpinnerHelper.getSelectedCarId(this));
        mReminder.setDesc(mDesc.getText().toString());
        mReminder.setFrequency1Enabled(mFreq1Enabled.isChecked());
        final String freq1Value = mFreq1Value.getText().toString().trim();
        // An empty field is stored as 0.
        mReminder.setFreq1Value(StringUtils.isEmpty(freq1Value) ? 0 : Integer.parseInt(freq1Value));
        mReminder.setFreq1Type(TimeFrequencyType.valueOf(mFreq1Type.getSelectedItemPosition()));
        // Bills are always saved with the distance frequency off, even if the hidden checkbox is
        // still checked.
        mReminder.setFrequency2Enabled(ReminderType.BILL != type && mFreq2Enabled.isChecked());
        mReminder.setFreq2DistanceUser(mFreq2Distance.getText().toString());
        mReminder.setFreq2StartDistanceUser(mFreq2StartDistance.getText().toString());
        // Decided before the write, so the toast names the operation that was actually done.
        final boolean create = isCreateMode();
        final MyCarDbAdapter db = new MyCarDbAdapter(this).openWriteable();
        try {
            if (create) {
                ReminderDao.createReminder(db, mReminder);
            } else {
                ReminderDao.updateReminder(db, mReminder);
            }
        } finally {
            db.close();
        }
        Toast.makeText(this, create ? R.string.created : R.string.updated, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onButtonDelete() {
        // The reminder is deleted only when the user answers Yes; No just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    final MyCarDbAdapter db = new MyCarDbAdapter(this).openWriteable();
                    try {
                        ReminderDao.deleteReminder(db, mReminder.getId());
                    } finally {
                        db.close();
                    }
                    // Notifications are refreshed after the row is gone, so they are rebuilt
                    // without this reminder.
                    ReminderManager.refreshNotifications(this);
                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_LONG).show();
                    finish();
                })
                .setNegativeButton(R.string.no, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the car spinner helper after the base class has been destroyed.
        mCarSpinnerHelper.onDestroy();
    }
}
