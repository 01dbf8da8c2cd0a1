package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.fragment.DateTimePickerDialogFragment;
import com.valbeno.android.mycar.activity.fragment.OnDateTimeSetCallBack;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.model.Note;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.SpinnerUtils;

import java.util.Date;

/**
 * Add / edit / delete a note.
 */
public class NoteEditActivity extends MyCarsEditActivity implements OnDateTimeSetCallBack {
    private static final int NOTE_TYPE_DIALOG_ID = 93;
    private static final int TAG_TYPE_DIALOG_ID = 94;
    private static final DateType NOTE_DATE_TYPE = DateType.DATETIME;

    private CarSpinnerHelper mCarSpinnerHelper;
    private TextView mDate;
    private EditText mNote;
    private MyCarsSpinner mNoteTypeSpinner;
    private MyCarsSpinner mTagSpinner;
    private PictureGridView mPictureGridView;
    private Note mOldNote;

    private void initEnumSpinner(MyCarsSpinner spinner, String category, String value) {
        spinner.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
                EnumDao.getEnumsStringWithEmptyValue(this, category)));
        SpinnerUtils.setSpinnerPosition(this, value, spinner, category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDate = findViewById(R.id.date);
        mNote = findViewById(R.id.note);
        mNoteTypeSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.note_type));
        mTagSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.tag));
        mPictureGridView = findViewById(R.id.pictures_grid);
        mPictureGridView.setActivity(this, "note", mFolderPermissionResult);
        mCarSpinnerHelper = new CarSpinnerHelper(this, false);
        mCarSpinnerHelper.setSpinner((Spinner) findViewById(R.id.car));
        findViewById(R.id.admin_note_type).setOnClickListener(view -> EnumListActivity.startActivityForResult(this,
                mDate, EnumListActivity.ListEnumType.NOTE_TYPE, NOTE_TYPE_DIALOG_ID));
        findViewById(R.id.admin_tag_type).setOnClickListener(view -> EnumListActivity.startActivityForResult(this,
                mDate, EnumListActivity.ListEnumType.TAG_TYPE, TAG_TYPE_DIALOG_ID));

        final Bundle extras = getIntent().getExtras();
        final long rowId = extras == null ? 0 : extras.getLong("_id");
        final MyCarDbAdapter db = new MyCarDbAdapter(this);
        db.openReadable();
        try {
            mOldNote = rowId == 0 ? null : NoteDao.getNote(db, rowId);
            if (mOldNote != null) {
                mCarSpinnerHelper.setCarName(mOldNote.getCarName(db));
                mDate.setText(mOldNote.getDateUser());
                mNote.setText(mOldNote.getNote());
                mPictureGridView.voToWidget(mOldNote);
            } else {
                if (extras != null && extras.getString("name") != null) {
                    mCarSpinnerHelper.setCarName(extras.getString("name"));
                }
                mDate.setText(DateUtils.getNow(NOTE_DATE_TYPE));
                mPictureGridView.initNewPic(PictureTypeE.NOTE);
            }
        } finally {
            db.close();
        }
        initEnumSpinner(mNoteTypeSpinner, "NoteType", mOldNote == null ? null : mOldNote.getNoteType());
        initEnumSpinner(mTagSpinner, "TagType", mOldNote == null ? null : mOldNote.getTagType());
        mDate.setOnClickListener(view -> DateTimePickerDialogFragment.newInstance(mDate.getText().toString())
                .show(getSupportFragmentManager(), "dateTimeDialog"));
        addWidgetWatchers();
    }

    @Override
    protected void addWidgetWatchers() {
        addWidgetWatcher(mCarSpinnerHelper);
        addWidgetWatcher(mDate);
        addWidgetWatcher(mNote);
        addWidgetWatcher(mNoteTypeSpinner);
        addWidgetWatcher(mTagSpinner);
        addWidgetWatcher(mPictureGridView);
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.note;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.note_edit;
    }

    @Override
    protected boolean isCreateMode() {
        return mOldNote == null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (NOTE_TYPE_DIALOG_ID == requestCode) {
            initEnumSpinner(mNoteTypeSpinner, "NoteType", (String) mNoteTypeSpinner.getSelectedItem());
        } else if (TAG_TYPE_DIALOG_ID == requestCode) {
            initEnumSpinner(mTagSpinner, "TagType", (String) mTagSpinner.getSelectedItem());
        } else if (MyCarsConstants.TAKE_PHOTO_CODE == requestCode || MyCarsConstants.action_select == requestCode) {
            mPictureGridView.onActivityResult(requestCode, data);
        }
    }

    @Override
    protected void onButtonDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.are_you_sure).setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    final MyCarDbAdapter db = new MyCarDbAdapter(this);
                    db.openWriteable();
                    try {
                        NoteDao.deleteNote(db, mOldNote.getId());
                    } finally {
                        db.close();
                    }
                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    MyCarTracker.getInstance().trackEventAdmin("Delete", "Note", 1L);
                    finish();
                }).show();
    }

    @Override
    protected void onButtonOK() {
        final MyCarDbAdapter db = new MyCarDbAdapter(this);
        db.openWriteable();
        try {
            final NoteImpl vo = new NoteImpl();
            if (mOldNote != null) {
                vo.setId(mOldNote.getId());
                vo.setRemoteKey(mOldNote.getRemoteKey());
            }
            vo.setCarId(CarDao.getCarIdByName(db, mCarSpinnerHelper.getSelectedCarName()));
            vo.setDateUser(mDate.getText().toString());
            vo.setNoteType(SpinnerUtils.getSpinnerSelectedItem(mNoteTypeSpinner));
            vo.setTagType(SpinnerUtils.getSpinnerSelectedItem(mTagSpinner));
            vo.setNote(mNote.getText().toString());
            PictureHelper.widgetToVo(vo, mPictureGridView);
            if (mOldNote == null) {
                NoteDao.createNote(db, vo);
            } else {
                NoteDao.updateNote(db, vo);
            }
        } catch (MyCarsException e) {
            e.toast(this, null);
            return;
        } finally {
            db.close();
        }
        Toast.makeText(this, isCreateMode() ? R.string.created : R.string.updated, Toast.LENGTH_SHORT).show();
        MyCarTracker.getInstance().trackEventAdmin(isCreateMode() ? "Add" : "Update", "Note", 1L);
        finish();
    }

    @Override
    public void onDateSet(Date date, int id) {
        mDate.setText(DateUtils.formatUserDate(date, NOTE_DATE_TYPE));
    }
}
