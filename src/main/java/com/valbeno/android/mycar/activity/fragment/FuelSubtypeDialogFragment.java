/*
 * Offers a single-choice list of the fuel subtypes stored for one fuel type, with an empty entry
 * on top, and hands the chosen name to the host activity. onCreateDialog loads the names from the
 * database and finds the position matching the activity's current subtype so that it is
 * preselected. It then builds an AlertDialog. Its positive button opens the subtype admin screen
 * instead of choosing. The host activity must implement FuelSubtypeDialogCallBack, because both
 * the getter and the setter are called through a cast of getActivity().
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valbeno.android.mycar.activity.FuelSubTypeListActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.model.FuelTypeE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FuelSubtypeDialogFragment extends DialogFragment {

    private static final String KEY_FUELTYPE = "keyFuelType";

    public static FuelSubtypeDialogFragment newInstance(FuelTypeE fuelType) {
        FuelSubtypeDialogFragment fragment = new FuelSubtypeDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_FUELTYPE, fuelType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Contract with the host activity: the getter supplies the current subtype for preselection,
     * and the setter receives the choice, which is the empty string for the blank entry.
     */
    public interface FuelSubtypeDialogCallBack {

        void setFuelSubtype(String fuelSubtype);

        String getFuelSubtype();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FuelTypeE fuelType = getArguments().getParcelable(KEY_FUELTYPE);
        // The database is opened inside the try and closed in finally, so it is released even if
        // the query throws.
        final MyCarDbAdapter helper = new MyCarDbAdapter(getActivity());
        final List<String> fuelSubtypes = new ArrayList<>();
        // The blank entry at position 0 lets the user clear the subtype.
        fuelSubtypes.add("");

        // Mirrors fuelSubtypes position by position, so the list click index maps straight to a
        // name.
        final SparseArray<String> mapFuelSubtypeNameByIndex = new SparseArray<>();

        mapFuelSubtypeNameByIndex.append(0, "");

        // Stays 0, the blank entry, when no stored name equals the current subtype.
        int selectedIndex = 0;

        try {
            helper.openReadable();

            fuelSubtypes.addAll(Arrays.asList(EnumDao.getAllFuelSubtypes(helper, fuelType)));

            // Every position is compared, so if the same name appeared twice the later position
            // would be selected.
            for (int i = 0; i < fuelSubtypes.size(); i++) {
                mapFuelSubtypeNameByIndex.put(i, fuelSubtypes.get(i));

                String selectedFuelSubtype = ((FuelSubtypeDialogCallBack) getActivity()).getFuelSubtype();

                // Called on the list entry, so a null current subtype matches nothing and the
                // selection stays 0; an empty current subtype matches position 0.
                if (fuelSubtypes.get(i).equals(selectedFuelSubtype)) {
                    selectedIndex = i;
                }
            }
        } finally {
            helper.close();
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_single_choice,
                fuelSubtypes) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final TextView textView = (TextView) view;
                // Adjusts the row text colour through the API manager so it stays readable on the
                // platform's single-choice rows.
                AndroidAPIManagerFactory.getAPIManager().setTextColorOnSimpleListItemSingleChoice(textView);
                return view;
            }
        };

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fuel_subtype)
                .setPositiveButton(R.string.menu_admin, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(getActivity(), FuelSubTypeListActivity.class);

                        // Launched from the fragment with the ADMIN_FUELSUBTYPE_ID request code;
                        // the list shown here is not reloaded by this dialog.
                        getActivity().startActivityFromFragment(FuelSubtypeDialogFragment.this, intent, MyCarsConstants.ADMIN_FUELSUBTYPE_ID);
                    }
                })
                .setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                    // which is the tapped list position; position 0 sends the empty string.
                    public void onClick(DialogInterface dialog, int which) {
                        ((FuelSubtypeDialogCallBack) getActivity()).setFuelSubtype(mapFuelSubtypeNameByIndex.get(which));
                        dismiss();
                    }
                }).create();
    }
}
