/*
 * Supplies the main screen's tabs to the base pager: a summary, records, charts and a best/worst
 * page, with labels and fragments chosen by position. It also fills the activity's floating action
 * menu with shortcuts for new entries when the activity is created. The menu is hidden and emptied
 * again when the view is destroyed, so other screens in the same activity do not show these
 * shortcuts.
 */
package com.valbeno.android.mycar.activity.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.activity.BillEditActivity;
import com.valbeno.android.mycar.activity.MyCarsChartsListActivity;
import com.valbeno.android.mycar.activity.NoteEditActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.RecurrentBillEditActivity;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.activity.ServiceItemActivity;
import com.valbeno.android.mycar.activity.TripEditActivity;
import com.valbeno.android.mycar.activity.fragment.BestWorstFragment;
import com.valbeno.android.mycar.activity.fragment.CarListFragment;
import com.valbeno.android.mycar.activity.fragment.CarRecordsFragment;
import com.valbeno.android.mycar.activity.fragment.GlobalStatsFragment;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.locale.MyCarsIcons.IconTypeE;
import com.valbeno.android.mycar.ui.FabUtils;
import com.github.clans.fab.FloatingActionMenu;

public class CoreTabsFragment extends AbstractTabsFragment {

	public CoreTabsFragment() {
		super();

		// Set in the constructor so that the fragment adds its items to the action bar menu.
		setHasOptionsMenu(true);
	}

	@Override
	protected CharSequence getTabsLabel(int position) {
		// The positions must stay in line with resolveFragment and with the fixed start-tab
		// indexes in the base class, where "stats" is 0 and "performers" is 3.
		switch (position) {
			case 0:
				return getString(R.string.menu_summary);
			case 1:
				return getString(R.string.menu_data);
			case 2:
				return getString(R.string.menu_charts);
			case 3:
				return getString(R.string.menu_performers);
			case 4:
				return getString(R.string.menu_vehicules);
		}

        return null;
	}

	@Override
	protected int getTabsCount() {
		// The number of pages the adapter shows. The base class's position-based start tabs, 0 to
		// 3, assume this count.
		return 4;
	}

	@Override
	protected Fragment resolveFragment(int position) {
		switch (position) {
			case 0:
				return new GlobalStatsFragment();
			case 1:
				return new CarRecordsFragment();
			case 2:
				// MyCarsChartsListActivity is returned as a Fragment here, so it must be a
				// Fragment subclass despite its name.
				return new MyCarsChartsListActivity();
			case 3:
				return new BestWorstFragment();
			case 4:
				return new CarListFragment();
		}

		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		// The title is hidden because the tabs already show where the user is; home-as-up stays
		// enabled.
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayHomeAsUpEnabled(true);

        final FloatingActionMenu menuFAB = getActivity().findViewById(R.id.menu_fab);
        menuFAB.setVisibility(View.VISIBLE);
        // The old buttons are removed before new ones are added, so that creating the fragment
        // again does not stack duplicate buttons.
        menuFAB.removeAllMenuButtons();

        menuFAB.setClosedOnTouchOutside(true);

        // Each call pairs a label and an icon with the activity class given for that button. The
        // first two calls also pass a trailing true, which the other calls do not.
        FabUtils.addFab(getContext(), R.string.recurrent_bill,
                MyCarsIcons.getIconCreditCardWithCLock(IconTypeE.ACTION_BAR),
                menuFAB, RecurrentBillEditActivity.class, true);

        FabUtils.addFab(getContext(), R.string.trip,
                MyCarsIcons.getIconGlobe(IconTypeE.ACTION_BAR),
                menuFAB, TripEditActivity.class, true);

        FabUtils.addFab(getContext(), R.string.note,
                MyCarsIcons.getIconNote(IconTypeE.ACTION_BAR),
                menuFAB, NoteEditActivity.class);

        FabUtils.addFab(getContext(), R.string.service,
                R.drawable.ic_action_gear_green_light,
                menuFAB, ServiceItemActivity.class);

        FabUtils.addFab(getContext(), R.string.bill,
                MyCarsIcons.getIconCreditCard(IconTypeE.ACTION_BAR),
                menuFAB, BillEditActivity.class);

        FabUtils.addFab(getContext(), R.string.refuel_edit,
                R.drawable.ic_action_maps_local_gas_station_holo_light,
                menuFAB, RefuelItemActivity.class);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final FloatingActionMenu menuFAB = getActivity().findViewById(R.id.menu_fab);
        // The menu belongs to the host activity, so it is hidden and emptied here; otherwise its
        // buttons would stay on whatever screen comes next.
        menuFAB.setVisibility(View.GONE);
        menuFAB.removeAllMenuButtons();
    }
}
