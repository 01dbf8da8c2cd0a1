/*
 * Lists the kinds of data, shared across cars, that can be customized, and opens the right editing
 * screen when a row is tapped. The adapter is created in onCreate and attached in onCreateView
 * with a linear layout and dividers. The action-bar title is set in onActivityCreated. A row's
 * place in the customizeDataActions array decides its target: positions 0–2 open dedicated list
 * activities, and 3–9 open EnumListActivity with one enum type each. Reordering that array without
 * updating the click switch would open the wrong screens.
 */
package com.valbeno.android.mycar.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbeno.android.mycar.activity.BillTypesListActivity;
import com.valbeno.android.mycar.activity.EnumListActivity;
import com.valbeno.android.mycar.activity.FuelSubTypeListActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.ServiceCategoryListActivity;
import com.valbeno.android.mycar.activity.app.MyCarsRecyclerViewBasicFragment;
import com.valbeno.android.mycar.activity.view.DividerItemDecoration;

/**
 * Customize data shared across cars.
 */
public class CustomizeDataListFragment extends MyCarsRecyclerViewBasicFragment {

	/**
	 * Kept as a field so the adapter's click handler can turn a clicked row back into its
	 * position.
	 */
	private RecyclerView mRecyclerView;
	private View mView;
	private CustomizeEntityAdapter mAdapter;

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The title is shown here, unlike the tab screen, which hides it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_customize_data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once for each fragment instance, so the same adapter is attached again when the
		// view is rebuilt. Its field initializer reads resources, which works because the fragment
		// is attached by onCreate.
		mAdapter = new CustomizeEntityAdapter();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate( R.layout.entity_list, container, false);
        // The row layout uses the platform list id for its RecyclerView.
        mRecyclerView = (RecyclerView) mView.findViewById(android.R.id.list);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        return mView;
	};

	public class CustomizeEntityAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

		/**
		 * Read once when the adapter is built. The order of the entries must match the case
		 * numbers in onClick.
		 */
		final String[] entities = getResources().getStringArray(R.array.customizeDataActions);

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.entity_item, parent, false);
			// The adapter itself is the single listener for every row. It is set once when a view
			// is created, not on each bind, because the position is looked up when the click
			// happens.
			view.setOnClickListener(this);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.nameTextView.setText(entities[position]);
		}

		@Override
		public int getItemCount() {
			return entities.length;
		}

		@Override
		public void onClick(View view) {
			// The row's position in the latest layout. Example: tapping the third row gives 2,
			// which opens FuelSubTypeListActivity. A position with no matching case, such as -1
			// during a layout change, opens nothing.
			final int id = mRecyclerView.getChildLayoutPosition(view);
			Intent intent = null;

			switch (id) {
				case 0:
					intent = new Intent(getActivity(), ServiceCategoryListActivity.class);
					break;
				case 1:
					intent = new Intent(getActivity(), BillTypesListActivity.class);
					break;
				case 2:
					intent = new Intent(getActivity(), FuelSubTypeListActivity.class);
					break;
				case 3:
					// The enum cases start their screen directly and leave intent null, so the
					// launch below is skipped and nothing is started twice.
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.PAYMENT_METHOD);
					break;
				case 4:
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.DRIVING_STYLE);
					break;
				case 5:
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.ROAD_TYPE);
					break;
				case 6:
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.TRIP_TYPE);
					break;
				case 7:
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.NOTE_TYPE);
					break;
				case 8:
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.TAG_TYPE);
					break;
				case 9:
					EnumListActivity.startActivity(getActivity(), view, EnumListActivity.ListEnumType.CLIENT);
			}

			// Only cases 0 to 2 set an intent.
			if (intent != null) {
				getActivity().startActivity(intent);
			}
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public final TextView nameTextView;

		public ViewHolder(View v) {
			super(v);

			// The row layout entity_item must contain a TextView with the id R.id.name.
			nameTextView = (TextView) v.findViewById(R.id.name);
		}
	}
}
