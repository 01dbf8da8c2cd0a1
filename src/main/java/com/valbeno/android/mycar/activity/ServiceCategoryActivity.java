package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceCategoryVO;

/**
 * Add / edit / delete a service category (extra "_id" to edit).
 */
public class ServiceCategoryActivity extends MyCarsEditActivity {

    private MyCarDbAdapter mDbHelper;
    private ServiceCategoryVO mCategory;
    private EditText mName;
    private EditText mDesc;
    private CheckBox mActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new MyCarDbAdapter(this);
        mDbHelper.openWriteable();
        mName = findViewById(R.id.name);
        mDesc = findViewById(R.id.desc);
        mActive = findViewById(R.id.active);
        long id = getIntent().getLongExtra("_id", 0);
        if (id != 0) {
            mCategory = ServicesDao.getServiceCategory(mDbHelper, id);
        } else {
            mCategory = new ServiceCategoryVO();
            mCategory.setActive(true);
            mCategory.setDeletable(true);
        }
        mName.setText(mCategory.getName());
        mDesc.setText(mCategory.getDesc());
        mActive.setChecked(mCategory.isActive());
        addWidgetWatchers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.service_category_edit;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.service_category;
    }

    @Override
    protected boolean isCreateMode() {
        return mCategory.getId() == 0;
    }

    @Override
    protected void onButtonOK() {
        String name = mName.getText().toString().trim();
        try {
            ServiceCategoryVO other = ServicesDao.getServiceCategoryByName(mDbHelper, name);
            EnumListActivity.checkName(name, other.getId() == 0 ? null : other, mCategory.getId());
        } catch (MyCarsException e) {
            e.toast(this, mName);
            return;
        }
        mCategory.setName(name);
        mCategory.setDesc(mDesc.getText().toString().trim());
        mCategory.setActive(mActive.isChecked());
        if (isCreateMode()) {
            ServicesDao.createServiceCategory(mDbHelper, mCategory);
            Toast.makeText(this, R.string.created, Toast.LENGTH_SHORT).show();
        } else {
            ServicesDao.updateServiceCategory(mDbHelper, mCategory);
            Toast.makeText(this, R.string.updated, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onButtonDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.are_you_sure).setPositiveButton(R.string.yes, (d, w) -> {
            ServicesDao.deleteServiceCategory(mDbHelper, mCategory.getId());
            Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
            finish();
        }).setNegativeButton(R.string.no, null).show();
    }

    @Override
    protected void addWidgetWatchers() {
        addWidgetWatcher(mName);
        addWidgetWatcher(mDesc);
        addWidgetWatcher(mActive);
    }
}
