/*
 * Helpers for MyCarsSpinner: reading the text of the selected item, and selecting a value by
 * comparing it with the string form of each adapter item. When the value is absent,
 * setSpinnerPosition stores it in the database as a new enum entry. It then rebuilds the spinner's
 * adapter from the old item texts plus the new value and selects it, so free-typed values become
 * choices.
 */
package com.valbeno.android.utils;

import android.content.Context;
import android.widget.SpinnerAdapter;

import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.model.EnumVO;

import java.util.ArrayList;
import java.util.List;

public class SpinnerUtils {

    public static String getSpinnerSelectedItem(MyCarsSpinner spinner) {
        Object item = spinner.getSelectedItem();
        // Returns null when nothing is selected.
        return item == null ? null : item.toString();
    }

    public static void setSpinnerPosition(Context context, String value, MyCarsSpinner spinner, String enumCategory) {
        setSpinnerPosition(context, value, spinner, enumCategory, null);
    }

    /**
     * Selects <code>value</code> in the spinner. A value missing from the spinner is created as an enum of
     * <code>enumCategory</code> (and <code>parentId</code>, if any), added to the spinner and selected.
     */
    public static void setSpinnerPosition(Context context, String value, MyCarsSpinner spinner, String enumCategory,
                                          String parentId) {
        SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null) {
            return;
        }
        List<CharSequence> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared through String.valueOf. A null or empty value is looked for as
            // the empty string.
            String item = String.valueOf(adapter.getItem(i));
            if (item.equals(StringUtils.isEmpty(value) ? StringUtils.EMPTY : value)) {
                spinner.setSelection(i);
                return;
            }
            // The texts of the non-matching items are kept so that a new adapter can be built from
            // them if the value turns out to be new.
            items.add(item);
        }
        // An empty value with no empty item selects the first position and never touches the
        // database.
        if (StringUtils.isEmpty(value)) {
            spinner.setSelection(0);
            return;
        }
        // The database is opened only for this insert and is closed in finally, even if createEnum
        // throws.
        MyCarDbAdapter db = new MyCarDbAdapter(context);
        try {
            db.openWriteable();
            EnumVO enumVO = new EnumVO();
            enumVO.setCategory(enumCategory);
            enumVO.setCode(value);
            if (parentId != null) {
                // When given, parentId must be a decimal long. Otherwise parseLong throws
                // NumberFormatException, the database is still closed, and the spinner is left as
                // it was.
                enumVO.setParentId(Long.parseLong(parentId));
            }
            EnumDao.createEnum(db, enumVO);
        } finally {
            db.close();
        }
        items.add(value);
        // The new adapter is built from the copied texts, so the old adapter's item objects are
        // replaced by their string forms.
        spinner.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapter(context, items));
        // The new value was appended last, so size - 1 selects it.
        spinner.setSelection(items.size() - 1);
    }
}
