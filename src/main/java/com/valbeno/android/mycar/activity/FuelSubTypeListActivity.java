package com.valbeno.android.mycar.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.DatabaseEnums;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.FuelTypeE;

import java.util.Arrays;

/**
 * Customize data: the fuel subtypes, each for one fuel type (parent_id) or for all (-1).
 */
public class FuelSubTypeListActivity extends EnumListActivity {

    // the fuel types after NONE
    private static final FuelTypeE[] FUELS = Arrays.copyOfRange(FuelTypeE.values(), 1, FuelTypeE.values().length);

    /**
     * -1 stands for all fuel types. Any other parent id is a fuel type's subtype value.
     */
    private String fuelLabel(long parentId) {
        return getString(parentId == -1 ? R.string.all : FuelTypeE.valueForFuelSubTypeOf((int) parentId).getTextId());
    }

    @Override
    protected int getTitleId() {
        return R.string.entity_name_fuel_subtype;
    }

    @Override
    protected Cursor getCursor() {
        return EnumDao.getAllFuelSubTypesCursor(mDbHelper);
    }

    @Override
    protected void bindRow(View row, Cursor cursor) {
        // Column 2 of this cursor holds parent_id.
        setRow(row, cursor.getString(1), fuelLabel(cursor.getLong(2)));
    }

    @Override
    protected void initForm(View form, long id) {
        super.initForm(form, id);
        // A new subtype starts with "all" selected.
        long parentId = id == 0 ? -1 : EnumDao.getEnum(mDbHelper, id).getParentId();
        // Position 0 is "all" and position i + 1 is FUELS[i]; save maps positions back the same
        // way. For example, position 1 is FUELS[0].
        String[] labels = new String[FUELS.length + 1];
        labels[0] = fuelLabel(-1);
        // A parent id matching no fuel falls back to position 0, "all".
        int position = 0;
        for (int i = 0; i < FUELS.length; i++) {
            labels[i + 1] = fuelLabel(FUELS[i].getValueForFuelSubType());
            if (FUELS[i].getValueForFuelSubType() == parentId) {
                position = i + 1;
            }
        }
        Spinner fuelType = form.findViewById(R.id.fuel_type);
        fuelType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        fuelType.setSelection(position);
        // Only this list makes the fuel spinner visible; the base form never touches it.
        fuelType.setVisibility(View.VISIBLE);
    }

    @Override
    protected void save(View form, long id) throws MyCarsException {
        EnumVO vo = id == 0 ? new EnumVO() : EnumDao.getEnum(mDbHelper, id);
        if (id == 0) {
            vo.setCategory(DatabaseEnums.FUEL_SUB_TYPE);
        }
        int position = ((Spinner) form.findViewById(R.id.fuel_type)).getSelectedItemPosition();
        // Position 0 gives -1, and position p gives FUELS[p - 1]'s subtype value.
        vo.setParentId(position == 0 ? -1 : FUELS[position - 1].getValueForFuelSubType());
        // Names must be unique across all subtypes, whatever their fuel type.
        saveEnum(form, vo);
    }
}
