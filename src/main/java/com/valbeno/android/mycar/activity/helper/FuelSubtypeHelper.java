/*
 * Shows a single-choice dialog of the fuel subtypes stored for the given fuel types. The subtype
 * list is read from the database first, and the connection is closed before the dialog appears, so
 * the list is a snapshot. The entry that equals the edit text's current content is preselected.
 * Picking an entry writes its name back into the field. The positive button instead starts
 * FuelSubTypeListActivity for a result, using the caller's request code.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.valbeno.android.mycar.activity.FuelSubTypeListActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.model.FuelTypeE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelSubtypeHelper {

    public static void showFullSubtypeList(final int fuelSubtypeDialogId, final Activity activity, final EditText view, List<FuelTypeE> fuelTypes){
        // Show only the fuel subtypes available

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(activity);
        String[] fuelSubtypes;
        // -1 tells setSingleChoiceItems to preselect nothing when no entry matches the field.
        int selectedPos = -1;
        // Maps each list position to its subtype name, so the click handler can turn the clicked
        // index back into text.
        final Map<Integer, String> mapFuelSubtypeNameByIndex = new HashMap<>();
        try{
            dbHelper.openReadable();
            fuelSubtypes = EnumDao.getAllFuelSubtypes(dbHelper, fuelTypes);
            for(int i = 0; i<fuelSubtypes.length; i++){
                mapFuelSubtypeNameByIndex.put(i, fuelSubtypes[i]);
                // Exact string comparison; if the same name appears twice, the last matching index
                // is the one preselected.
                if(fuelSubtypes[i].equals(view.getText().toString())){
                    selectedPos = i;
                }
            }
        }finally{
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        // If reading the subtypes throws, the connection is still closed in finally and the
        // exception propagates, so no dialog is shown.
        ListAdapter listAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, fuelSubtypes);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.fuel_subtype);
        builder.setPositiveButton(R.string.menu_admin, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(activity, FuelSubTypeListActivity.class);
                // The result returns to the caller's onActivityResult with fuelSubtypeDialogId as
                // the request code.
                activity.startActivityForResult(i, fuelSubtypeDialogId);
            }
        });
        builder.setSingleChoiceItems(listAdapter, selectedPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // item is the clicked position, e.g. 2 writes fuelSubtypes[2] into the field.
                view.setText(mapFuelSubtypeNameByIndex.get(Integer.valueOf(item)));
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
