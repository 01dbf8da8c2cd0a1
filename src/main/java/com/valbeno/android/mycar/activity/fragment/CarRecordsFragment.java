/*
 * Shows one combined, filterable list of car records (refuels, services, bills, trips, notes and
 * recurrent bills) in a RecyclerView fed by a CursorLoader over CarRecordsContentProvider. The
 * loader starts in onActivityCreated. refreshData destroys and recreates it whenever onChange or
 * onChanges reports a relevant data type, so onCreateLoader rebuilds the query from the current
 * filters. onLoadFinished swaps the new cursor into the inner adapter and updates the row count
 * and the empty view. The adapter binds each row by its record_type code (1 to 6) to a per-type
 * method, and several of these read the same cursor positions with different meanings. A long
 * press stores the row's id and type in the adapter for the context menu's edit and delete
 * actions, while a tap opens the matching editor directly.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbeno.android.mycar.activity.BillEditActivity;
import com.valbeno.android.mycar.activity.NoteEditActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.RecurrentBillEditActivity;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.activity.ServiceItemActivity;
import com.valbeno.android.mycar.activity.TripEditActivity;
import com.valbeno.android.mycar.activity.app.MyCarsRecyclerViewFragment;
import com.valbeno.android.mycar.activity.filter.FilterActivity;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.CursorRecyclerAdapter;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.content.CarRecordsContentProvider;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeHelper;
import com.valbeno.android.mycar.db.update.DataType;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarStatsVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.view.StatsStatisticsVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.SpannableMarker;
import com.valbeno.android.utils.StringUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Car Records fragment
 *
 */
public class CarRecordsFragment extends MyCarsRecyclerViewFragment implements DatabaseModel,
		LoaderManager.LoaderCallbacks<Cursor> {
	protected static final String TAG = "CarRecordsFragment";
	
	/**
	 * Single request code shared by every editor activity and by the filter activity started from
	 * this fragment.
	 */
	protected static final int ACTIVITY_EDIT = 1;
	protected static final int LOADER_ID = MyCarsConstants.LOADER_CAR_RECORDS;

	/**
	 * Column order here defines every index constant below, and those indices are read from the
	 * loader's cursor, which is queried with CarRecordsContentProvider.DEFAULT_PROJECTION, so this
	 * order has to match that projection's column order.
	 */
	protected static final String[] FROM = { "_id",
			"record_type", "car_name",
			"date", "note",
			"price", "quantity",
			"distance", "efficiency",
			"refuel_type", "fuel_type2",
			"car_fuel_type", "quantity_2",
			"price_2", "pos_curr",
			"cost_pos_curr" };

	/**
	 * Date format for the per-row date text and for a trip's end date.
	 */
	protected static final DateType RECORDS_DATE_TYPE = DateType.DATETIME;
	/**
	 * These initializers call getIndex, which reads FROM, so FROM must stay declared above them:
	 * static fields initialize in source order, and otherwise FROM would still be null here. For
	 * example getIndex("date") yields 3 and getIndex("efficiency") yields 8.
	 */
	protected static final int RECORD_ROWID_INDEX = getIndex("_id");
	protected static final int RECORD_TYPE_INDEX = getIndex("record_type");
	protected static final int DATE_INDEX = getIndex("date");
	protected static final int REFUEL_PRICE_INDEX = getIndex("price");
	protected static final int REFUEL_QUANTITY_INDEX = getIndex("quantity");
	protected static final int DISTANCE_INDEX = getIndex("distance");
	protected static final int CONSUMPTION_INDEX = getIndex("efficiency");
	protected static final int NOTE_INDEX = getIndex("note");
	protected static final int CAR_NAME_INDEX = getIndex("car_name");
	protected static final int REFUEL_TYPE_INDEX = getIndex("refuel_type");
	protected static final int FUEL_TYPE_INDEX = getIndex("fuel_type2");
	protected static final int CAR_FUEL_TYPE_INDEX = getIndex("car_fuel_type");
	protected static final int REFUEL_QUANTITY2_INDEX = getIndex("quantity_2");
	protected static final int REFUEL_PRICE2_INDEX = getIndex("price_2");
	protected static final int REFUEL_POSCURRENCY_INDEX = getIndex("pos_curr");
	protected static final int REFUEL_COST_POSCURR_INDEX = getIndex("cost_pos_curr");

	/**
	 * Default currency read from preferences
	 */
	protected final String defaultCurrency = PreferencesHelper.getInstance().getHolder()
			.getDefaultCurrency();

	/**
	 * Linear scan of FROM that returns the position of the first equal name, or -1 when the name
	 * is absent; a -1 index would make later cursor reads fail.
	 */
	protected static int getIndex(String columnName) {
		int index = -1;
		for (int i = 0; i < FROM.length; i++) {
			if (FROM[i].equals(columnName)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The list view and the empty placeholder are swapped by hideShowRecycleView, so exactly one
	 * of them is visible after each load.
	 */
	private RecyclerView mRecyclerView;
	/**
	 * Created in onCreate, before onCreateView attaches it to the RecyclerView; it also holds the
	 * long-press selection read by the context menu handlers.
	 */
	protected SimpleCursorRecyclerAdapter mAdapter;
	protected MyCarsSpinner mItemTypeSpinner;
	protected View mFilter;
	private View mEmptyListView;
	protected View mView;
	/**
	 * Created in onCreate because it needs the activity, then given its spinner in onCreateView.
	 */
	protected CarSpinnerHelper mCarSpinnerHelper;

	/**
	 * Uses the adapter's item count, so it must run after swapCursor for the count to reflect the
	 * newly loaded cursor.
	 */
	private void hideShowRecycleView() {
		if (mAdapter.getItemCount() == 0) {
			mRecyclerView.setVisibility(View.GONE);
			mEmptyListView.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes item
	 * 
	 * @param itemType
	 *            Item type
	 * @param rowId
	 *            Item id
	 */
	protected void deleteItem(final long itemType, final long rowId) {
		// The activity is captured now so the dialog callback, which runs later, uses the same
		// context for the database adapter and the toast.
		final Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.are_you_sure);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// delete
				MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
				// The finally block closes the database adapter even when a DAO delete throws; in
				// that case the toast is not shown.
				try {
					dbAdapter.openWriteable();

					// Type codes follow the same mapping as editItem: 1 refuel, 2 service, 3 bill,
					// 4 trip, 5 note, 6 recurrent bill. Any other value deletes nothing but still
					// shows the toast.
					if (1L == itemType) {
						RefuelDao.deleteRefuel(dbAdapter, rowId);
					} else if (2L == itemType) {
						ServicesDao.deleteServiceRecord(dbAdapter, rowId);
					} else if (3L == itemType) {
						BillsDao.deleteBill(dbAdapter, rowId);
					} else if (4L == itemType) {
						TripDao.deleteTrip(dbAdapter, rowId);
					} else if (5L == itemType) {
						NoteDao.deleteNote(dbAdapter, rowId);
					} else if (6L == itemType) {
						RecurrentBillDao.delete(dbAdapter, rowId);
					}
				} finally {
					dbAdapter.close();
				}
				
				Toast.makeText(context, R.string.deleted, Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
		
	}

	// item types: 1 refuel, 2 service, 3 bill, 4 trip, 5 note, 6 recurrent bill
	protected void editItem(long itemType, long rowId) {
		// An unknown type leaves intent null, so nothing is started.
		Intent intent = null;
		if (1L == itemType) {
			intent = new Intent(getActivity(), RefuelItemActivity.class);
		} else if (2L == itemType) {
			intent = new Intent(getActivity(), ServiceItemActivity.class);
		} else if (3L == itemType) {
			intent = new Intent(getActivity(), BillEditActivity.class);
		} else if (4L == itemType) {
			intent = new Intent(getActivity(), TripEditActivity.class);
		} else if (5L == itemType) {
			intent = new Intent(getActivity(), NoteEditActivity.class);
		} else if (6L == itemType) {
			intent = new Intent(getActivity(), RecurrentBillEditActivity.class);
		}

		if (intent != null) {
			// Each editor receives only the row id under "_id"; the record type is expressed by
			// which activity class is chosen.
			intent.putExtra("_id", rowId);
			startActivityForResult(intent, ACTIVITY_EDIT);
		}

	}

	/**
	 * Builds a map from car name to (fuel type to average efficiency), used to mark each refuel's
	 * efficiency against its car's average. Cars are keyed by name, so a later car with the same
	 * name replaces an earlier entry.
	 */
	protected Map<String, Map<FuelTypeE, Double>> getCarFuelEfficiencyMap() {
		Map<String, Map<FuelTypeE, Double>> result = new HashMap<String, Map<FuelTypeE, Double>>();

		List<CarStatsVO> carStatsList = CarDao.getAllCarStats(getDbHelper(), null);
		if (carStatsList != null) {
			for (CarStatsVO carStats : carStatsList) {
				CarFuelTypeE carFuelType = carStats.getFuelType();

				Map<FuelTypeE, Double> fuelTypeEfficiencyMap = new HashMap<FuelTypeE, Double>();
				// Queries the average for the primary fuel only, so bi-fuel cars get a separate
				// average per fuel.
				StatsStatisticsVO stats = RefuelDao.getFuelEfficiencyStats(getDbHelper(), carStats,
						new FuelTypeE[] { carFuelType.getPrimaryFuelTypeE() });

				// A null stats result is stored as 0.0, so the map holds an entry for each fuel
				// even when there is no data.
				double average = 0.0;
				if (stats != null) {
					average = stats.avg;
				}
				fuelTypeEfficiencyMap.put(carFuelType.getPrimaryFuelTypeE(), average);

				// Bi-fuel cars get a second entry for the secondary fuel, computed the same way.
				if (carFuelType.isBiFuel()) {
					StatsStatisticsVO stats2 = RefuelDao.getFuelEfficiencyStats(getDbHelper(),
							carStats, new FuelTypeE[] { carFuelType.getSecondaryFuelTypeE() });
					double average2 = 0.0;
					if (stats2 != null) {
						average2 = stats2.avg;
					}
					fuelTypeEfficiencyMap.put(carFuelType.getSecondaryFuelTypeE(), average2);
				}

				result.put(carStats.getName(), fuelTypeEfficiencyMap);
			}
		}

		return result;
	}

	@Override
	protected CarSpinnerHelper getCarSpinnerHelper() {
		return mCarSpinnerHelper;
	};

	/**
	 * Called from onCreate; constructing the adapter also runs getCarFuelEfficiencyMap through its
	 * field initializer, so the averages are computed at that point.
	 */
	protected void initAdapter() {
		mAdapter = new SimpleCursorRecyclerAdapter(R.layout.items_list_row);
	}

	/**
	 * Re-applies the shared item type filter to the spinner after the base class restores the
	 * other filters.
	 */
	@Override
	public void initFilters() {
		super.initFilters();
		mItemTypeSpinner.setSelection(GlobalFilter.getInstance().getItemType());
	}

	/**
	 * Initializes item type filter
	 */
	protected void initItemType() {
		// Item type spinner
		mItemTypeSpinner = new MyCarsSpinner((Spinner) mView.findViewById(R.id.itemsType));

		// Spinner positions follow the order of the itemsType array resource, and that position is
		// what gets stored as the item type filter.
		ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory
				.createArrayAdapterFromResource(getActivity(), R.array.itemsType);
		mItemTypeSpinner.setAdapter(adapter);

		// The selection is set before the listener is attached.
		mItemTypeSpinner.setSelection(GlobalFilter.getInstance().getItemType());
		mItemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only records the position in GlobalFilter; the list reloads once a data change
				// notification leads to refreshData.
				GlobalFilter.getInstance().setItemType(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// First start of the loader with this fragment as callbacks; onCreateLoader builds the
		// query, and onLoadFinished receives the cursor.
		super.onActivityCreated(savedInstanceState);

		// load cursor
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onChange(DataChange dataChange) {
		// Reloads for changes to cars or to any of the six record kinds shown here; other change
		// types are ignored.
		boolean refresh = DataChangeHelper.hasCarChanged(dataChange)
				|| DataChangeHelper.hasRefuelChanged(dataChange)
				|| DataChangeHelper.hasChanged(DataType.SERVICE_RECORD, dataChange)
				|| DataChangeHelper.hasChanged(DataType.BILL, dataChange)
				|| DataChangeHelper.hasChanged(DataType.TRIP, dataChange)
				|| DataChangeHelper.hasChanged(DataType.RECURRENT_BILL, dataChange)
				|| DataChangeHelper.hasChanged(DataType.NOTE, dataChange);

		if (refresh) {
			refreshData();
		}
	}

	@Override
	public void onChanges(Set<DataChange> dataChanges) {
		// Same rule as onChange, applied to a batch; one reload covers the whole set.
		boolean refresh = DataChangeHelper.hasCarChanged(dataChanges)
				|| DataChangeHelper.hasRefuelChanged(dataChanges)
				|| DataChangeHelper.hasChanged(DataType.SERVICE_RECORD, dataChanges)
				|| DataChangeHelper.hasChanged(DataType.BILL, dataChanges)
				|| DataChangeHelper.hasChanged(DataType.TRIP, dataChanges)
				|| DataChangeHelper.hasChanged(DataType.RECURRENT_BILL, dataChanges)
				|| DataChangeHelper.hasChanged(DataType.NOTE, dataChanges);

		if (refresh) {
			refreshData();
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// only handle the context menu while this fragment is visible to the user
		if (getUserVisibleHint()) {
		    // Context item selections are offered to every attached fragment until one returns
		    // true, so only the fragment visible to the user handles them, and the others return
		    // false.
		    switch (item.getItemId()) {
		        case R.id.menu_delete:
		            // Uses the id and type captured by the row's long-click listener just before
		            // the menu opened.
		            deleteItem(mAdapter.selectedItemType, mAdapter.selectedItemId);
		            return true;
		        case R.id.menu_edit:
		            editItem(mAdapter.selectedItemType, mAdapter.selectedItemId);
		            return true;
		    }			
		} 

		// False lets the event continue to other handlers.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initAdapter.
		mCarSpinnerHelper = new CarSpinnerHelper(getActivity());
		initAdapter();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The header title follows the record type stored by the long press; type 6 and unknown
		// types set no header title in this branch.
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			if (1L == mAdapter.selectedItemType) {
				menu.setHeaderTitle(R.string.refuel_edit);
			} else if (2L == mAdapter.selectedItemType) {
				menu.setHeaderTitle(R.string.service);
			} else if (3L == mAdapter.selectedItemType) {
				menu.setHeaderTitle(R.string.bill);
			} else if (4L == mAdapter.selectedItemType) {
				menu.setHeaderTitle(R.string.trip);
			} else if (5L == mAdapter.selectedItemType) {
				menu.setHeaderTitle(R.string.note);
			}
		} else {
			// Any other kind of menuInfo gets the generic admin title.
			menu.setHeaderTitle(R.string.menu_admin);
		}

		// The same edit and delete menu is inflated for every record type.
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A fresh ItemsQuery is built on each call, so every loader restart applies the filters as
		// they are at that moment.
		ItemsQuery query = new ItemsQuery(true);
		
		// Turns the query into a where clause and arguments for the provider.
		CarRecordsContentProvider.QueryElements queryElements = new CarRecordsContentProvider.QueryElements(query);
		
        // No sort order is passed, so row order is whatever the provider applies by default.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), CarRecordsContentProvider.CONTENT_URI,
        		CarRecordsContentProvider.DEFAULT_PROJECTION, queryElements.getWhereClause(), queryElements.getWhereArgs(), null);
		
        return cursorLoader;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is kept so onLoadFinished can find the row count view later, and is only set once
		// the view exists.
		mView = inflater.inflate(R.layout.items_list, container, false);

	    mEmptyListView = mView.findViewById(R.id.listEmpty);

	    mRecyclerView = mView.findViewById(android.R.id.list);
	    // mAdapter already exists here because onCreate runs before onCreateView.
	    mRecyclerView.setAdapter(mAdapter);
	    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Car spinner		
		Spinner spinner = (Spinner) mView.findViewById(R.id.car);
		// The helper receives its spinner only now, after the layout has been inflated.
		mCarSpinnerHelper.setSpinner(spinner);
		
		// Item type spinner
		initItemType();

		// filter button
		mFilter = mView.findViewById(R.id.filter);
		// The filter screen reuses ACTIVITY_EDIT as its request code.
		mFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FilterActivity.class);
				startActivityForResult(intent, ACTIVITY_EDIT);				
			}
		});
		
		return mView;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader,
			Cursor data) {
		// Swaps in the new cursor; the adapter starts with no cursor, so the first load fills it.
		if (mAdapter != null) {
			mAdapter.swapCursor(data);
		}

		// rowCount
		if (mView != null) {
			TextView rowCount = (TextView)mView.findViewById(R.id.rowCount);
			if (rowCount != null) {
				// A null or empty cursor leaves number null, which clears the count text instead
				// of showing 0; 42 rows would show "42".
				String number = null;
				if(data != null){
					if(data.getCount()>0){
						number = Integer.toString(data.getCount());
					}
				}
				rowCount.setText(number);
			}

			// Inside the mView check because the RecyclerView and the empty view exist only after
			// onCreateView.
			hideShowRecycleView();
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		mAdapter.swapCursor(null);
	}
	
	@Override
	public void refreshData() {
		super.refreshData();
		// Skipped when the fragment is not attached to an activity.
		if (getActivity() != null) {
			Runnable invalidateView = new Runnable() {
				@Override
				public void run() {
					// Destroying and re-initialising the loader, instead of reusing it, forces
					// onCreateLoader to run again with the current filter state. The logged time
					// covers only these two calls, since a CursorLoader runs its query
					// asynchronously.
					long ts = System.currentTimeMillis();

					// restart the loader => onCreateLoader is triggered again
			        getLoaderManager().destroyLoader(LOADER_ID);
			        getLoaderManager().initLoader(LOADER_ID, null, CarRecordsFragment.this);
					
					Log.v(TAG, "Time to load car records cursor: " + (System.currentTimeMillis()-ts) + " ms");
				}
			};
			// Loader calls are posted to the UI thread because change notifications may arrive on
			// other threads.
			getActivity().runOnUiThread(invalidateView);
		}
	}
	
    @Override
    public void refreshData(MyCarDbAdapter dbAdapter) {
    	// The database adapter is not needed here, because the reload goes through the content
    	// provider.
    	refreshData();
    }

	/**
	 * Binds cursor rows to ItemRecordHolder and supplies section labels for the fast-scroll
	 * bubble.
	 */
	public class SimpleCursorRecyclerAdapter extends CursorRecyclerAdapter<ItemRecordHolder>
			implements FastScrollRecyclerView.SectionedAdapter {
		protected final int mLayout;

		/**
		 * Written by a row's long-click listener and read by the fragment's context menu methods,
		 * so it refers to the most recently long-pressed row.
		 */
		private long selectedItemId;
		private long selectedItemType;
		/**
		 * Year-month of the row bound most recently; getSectionName returns it for every position.
		 */
		private String currentDate;

		public SimpleCursorRecyclerAdapter(int layout) {
			// Starts with no cursor; onLoadFinished provides one through swapCursor.
			super(null);
			this.mLayout = layout;
		}

		/**
		 * Evaluated once when this adapter is constructed in onCreate.
		 */
		final Map<String, Map<FuelTypeE, Double>> carFuelEfficiencyMap = getCarFuelEfficiencyMap();

		protected void displayCost(TextView textView, Cursor cursor) {
			displayCost(textView, cursor, REFUEL_COST_POSCURR_INDEX, REFUEL_POSCURRENCY_INDEX);
		}
		
		/**
		 * A cost of exactly 0 hides the view. Otherwise it shows the formatted cost, a space, and
		 * then the row's currency, or defaultCurrency when that column is empty.
		 */
		protected void displayCost(TextView textView, Cursor cursor, int costIdx, int currencyIdx) {
			StringBuilder sb = new StringBuilder();
			double cost = cursor
					.getDouble(costIdx);
			int visibility = View.VISIBLE;
			if (0 != cost) {
				sb.append(
						ConverterUtils.getFormattedCostDefaultCurrency(cost,
								true)).append(" ");
				String poscurrency = cursor.getString(currencyIdx);
				sb.append(StringUtils.isEmpty(poscurrency) ? defaultCurrency
						: poscurrency);
				textView.setText(sb.toString());
			} else {
				visibility = View.GONE;
			}
			textView.setVisibility(visibility);
		}

		@Override
		public String getSectionName(int position) {
			// Ignores position and returns the date of the last row bound.
			return currentDate;
		}
		
		@Override
		public void onBindViewHolder(final ItemRecordHolder holderItem, Cursor cursor) {
			
			// The listener is set again on every bind and reads rowId and itemType at press time,
			// so a recycled holder reports its current row.
			holderItem.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					selectedItemId = holderItem.rowId;
					selectedItemType = holderItem.itemType;
					// Returning false leaves the long press unconsumed, so the context menu
					// registered in the holder still opens.
					return false;
				}
			});			

			// rowId and itemType are stored on the holder for the tap and long-press handlers.
			int itemType = cursor.getInt(RECORD_TYPE_INDEX /* 1 */);
			holderItem.rowId = cursor.getInt(RECORD_ROWID_INDEX /* 0 */);
			holderItem.itemType = itemType;

			// Clears only texts left by a recycled row. Visibility is not reset here, so every
			// branch below sets visibility for each view it uses.
			holderItem.resetValues();

			// car name
			String carName = cursor.getString(CAR_NAME_INDEX /* 2 */);
			holderItem.carNameView.setText(carName);

			// Note
			if (cursor.getString(NOTE_INDEX /* 4 */) != null
					&& !"".equals(cursor.getString(NOTE_INDEX /* 4 */))) {
				holderItem.noteView.setText(cursor
						.getString(NOTE_INDEX /* 4 */));
				holderItem.noteView.setVisibility(View.VISIBLE);
			} else {
				// Null and empty notes both hide the note view.
				holderItem.noteView.setVisibility(View.GONE);
			}

			// date
			String date = cursor.getString(DATE_INDEX /* 3 */);
			// Updated on every bind, which makes it the last-bound row's month rather than a
			// per-position value.
			currentDate = DateUtils.convertDbToUserDate(date, DateType.YEAR_MONTH);
			String formattedDate = DateUtils.convertDbToUserDate(date, RECORDS_DATE_TYPE);
			holderItem.dateView.setText(formattedDate);
			
			FrameLayout leftBorder = holderItem.leftBorder;
			int iconColor; // icon color
			// Chooses the row body, icon and border color from the type code. Any other code
			// returns early, leaving the icon and border as they were.
			if (1 == itemType) {
				useRefuelRecord(cursor, holderItem);
				
				holderItem.itemTypeView
						.setImageResource(MyCarsIcons.getIconAddRefuel(MyCarsIcons.IconTypeE.SCREEN));
				iconColor = MyCarsIcons.getIconGreyColor(getContext());
			} else if (2 == itemType) {
				useServiceRecord(cursor, holderItem);
				
				holderItem.itemTypeView
						.setImageResource(R.drawable.ic_action_gear_green_light);
				iconColor = MyCarsIcons.getIconGreenColor(getContext());
			} else if (3 == itemType) {
				boolean paid = useBillRecord(cursor, holderItem);
				if (paid) {
					holderItem.itemTypeView
						.setImageResource(MyCarsIcons.getIconCreditCardWithCLock(MyCarsIcons.IconTypeE.SCREEN));					
				} else {
					holderItem.itemTypeView
						.setImageResource(MyCarsIcons.getIconCreditCard(MyCarsIcons.IconTypeE.SCREEN));
				}
				
				iconColor = MyCarsIcons.getIconBlueColor(getContext());
			} else if (4 == itemType) {
				useTripRecord(cursor, holderItem);
				
				holderItem.itemTypeView
						.setImageResource(MyCarsIcons.getIconGlobe(MyCarsIcons.IconTypeE.SCREEN));
				iconColor = MyCarsIcons.getIconOrangeColor(getContext());
			} else if (5 == itemType) {
				useNoteRecord(cursor, holderItem);
				
				holderItem.itemTypeView
						.setImageResource(MyCarsIcons.getIconNote(MyCarsIcons.IconTypeE.SCREEN));
				iconColor = MyCarsIcons.getIconDeepPurpleColor(getContext());
			} else if (6 == itemType) {
				useRecurrentBillRecord(cursor, holderItem);

				holderItem.itemTypeView
						.setImageResource(MyCarsIcons.getIconClock(MyCarsIcons.IconTypeE.SCREEN));
				iconColor = MyCarsIcons.getIconBlueColor(getContext());
			} else {
				return;
			}
			leftBorder.setBackgroundColor(iconColor);
		}
		

		@Override
		public ItemRecordHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// Every row uses the single layout passed to the constructor; viewType is not used.
			View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);			
			return new ItemRecordHolder(view);
		}

		
		/**
		 * Bills reuse provider columns with other meanings: position 5 (price in FROM) is read as
		 * a paid flag and position 7 (distance) as the bill type id.
		 */
		protected boolean useBillRecord(Cursor cursor, ItemRecordHolder holderItem) {
			boolean paid = (0 != cursor.getInt(5));
			// For example a value of 3 at position 7 loads bill type 3 from the database, one
			// lookup per bind.
			long typeId = cursor.getLong(DISTANCE_INDEX /* 7 */);
			BillTypeVO billType = BillsDao.getBillType(getDbHelper(), typeId);
			if (billType != null) {
				holderItem.row2col1.setText(billType.getName());
			}
			// When no bill type is found, the label stays visible with the empty text left by
			// resetValues.
			holderItem.row2col1.setVisibility(View.VISIBLE);
			displayCost(holderItem.row2col2, cursor);
			
			holderItem.row3col1.setVisibility(View.GONE);
			holderItem.row3col2.setVisibility(View.GONE);
			holderItem.row4col2.setVisibility(View.GONE);
			
			// A non-zero flag makes onBindViewHolder show the credit-card-with-clock icon.
			return paid;
		}
		
		protected void useNoteRecord(Cursor cursor, ItemRecordHolder holderItem) {
			// line 2
			if (StringUtils.isNotEmpty(cursor.getString(5))) {
				// Notes read positions 5 and 6 as text; an empty value hides its view.
				holderItem.row2col1.setText(cursor.getString(5));
				holderItem.row2col1.setVisibility(View.VISIBLE);
			} else {
				holderItem.row2col1.setVisibility(View.GONE);
			}
			
			if (StringUtils.isNotEmpty(cursor.getString(6))) {
				holderItem.row2col2.setText(cursor.getString(6));
				holderItem.row2col2.setVisibility(View.VISIBLE);
			} else {
				holderItem.row2col2.setVisibility(View.GONE);
			}
			
			// line 3
			holderItem.row3col1.setVisibility(View.GONE);
			holderItem.row3col2.setVisibility(View.GONE);
		}
		
		protected void useRecurrentBillRecord(Cursor cursor, ItemRecordHolder holderItem) {
			// Like bills, recurrent bills read position 7 as the bill type id.
			long typeId = cursor.getLong(DISTANCE_INDEX /* 7 */);
			BillTypeVO billType = BillsDao.getBillType(getDbHelper(), typeId);
			if (billType != null) {
				holderItem.row2col1.setText(billType.getName());
			} else {
				// Cleared explicitly when the bill type is missing.
				holderItem.row2col1.setText(null);
			}
			holderItem.row2col1.setVisibility(View.VISIBLE);

			displayCost(holderItem.row2col2, cursor);
			
			holderItem.row3col1.setVisibility(View.GONE);
			holderItem.row3col2.setVisibility(View.GONE);
			holderItem.row4col2.setVisibility(View.GONE);			
		}
		
		protected void useRefuelRecord(Cursor cursor, ItemRecordHolder holderItem) {
			String carName = cursor.getString(CAR_NAME_INDEX /* 2 */);
			DistanceUnitE distanceUnit = CarDao.getCarDistanceUnit(getDbHelper(),
					carName);
			String formattedDistance = ConverterUtils.getFormattedDistance(
					cursor.getDouble(DISTANCE_INDEX /* 7 */), distanceUnit,
					true);

			// mileage until
			String date = cursor.getString(DATE_INDEX /* 3 */);
			// Mileage is computed per car name up to this row's date, so the line reads like
			// "distance / mileage unit".
			double userMileage = RefuelDao.getCarMileageUserUntilDate(getDbHelper(),
					carName, date);
			String mileage = ConverterUtils
					.formatUserDistance(
							userMileage,
							true);

			String unit = getString(distanceUnit.getTextId());
			
			// line 2
			holderItem.row2col1.setText(formattedDistance + " / " + mileage + " "
					+ unit);
			holderItem.row2col1.setVisibility(View.VISIBLE);
			
			// A second quantity is appended only when it is positive; for example 40 and 5 give
			// "40/5" followed by the fuel's unit.
			double refuelQuantity = cursor.getDouble(REFUEL_QUANTITY_INDEX);
			StringBuilder fuelQuantity = new StringBuilder();
			fuelQuantity.append(ConverterUtils.getFormattedQuantity(refuelQuantity, 
					true));							
			
			// refuel qty 2
			double refuelQuantity2 = cursor.getDouble(REFUEL_QUANTITY2_INDEX);
			if (refuelQuantity2 > 0) {
				fuelQuantity.append("/");
				fuelQuantity.append(ConverterUtils.getFormattedQuantity(refuelQuantity2, 
						true));							
			}			
			
			fuelQuantity.append(' ');
			// The unit text comes from the row's fuel type, not from the car's primary fuel.
			FuelTypeE fuelType = FuelTypeE.valueOf(cursor
					.getInt(FUEL_TYPE_INDEX /* 10 */));

			fuelQuantity.append(getString(fuelType.getQuantityUnitTextId()));

			// if bfv then fuel type short name
			CarFuelTypeE carFuelType = CarFuelTypeE.valueOf(cursor
					.getInt(CAR_FUEL_TYPE_INDEX /* 11 */));
			// Bi-fuel cars add the fuel's short name so the two fuels can be told apart.
			if (carFuelType.isBiFuel()) {
				fuelQuantity.append(" ");
				fuelQuantity.append(getString(fuelType.getTextIdShort()));
			}
			holderItem.row2col2.setText(fuelQuantity.toString());
			holderItem.row2col2.setVisibility(View.VISIBLE);

			// line 3
			double refuelPrice = cursor.getDouble(REFUEL_PRICE_INDEX /* 5 */);
			StringBuilder fuelPrice = new StringBuilder();
			// A stored price of 0 is shown as "?".
			if (0 == refuelPrice) {
				fuelPrice.append('?');
			} else {
				fuelPrice.append(ConverterUtils.getFormattedPrice(refuelPrice, 
						true));				
			}
			
			// refuel price 2
			double refuelPrice2 = cursor.getDouble(REFUEL_PRICE2_INDEX);
			// The second price follows the same rule as the second quantity: it is shown only when
			// greater than 0.
			if (refuelPrice2 > 0) {
				fuelPrice.append("/");
				fuelPrice.append(ConverterUtils.getFormattedPrice(refuelPrice2, 
						true));							
			}			
			
			fuelPrice.append(' ');
			String posCurrency = cursor.getString(REFUEL_POSCURRENCY_INDEX /* 14 */);
			// The price unit text is built from the fuel type and the row's currency.
			fuelPrice.append(fuelType.getFuelPriceUnitText(posCurrency, getActivity()));
			holderItem.row3col1.setText(fuelPrice.toString());

			// display cost
			displayCost(holderItem.row4col2, cursor);

			// efficiency
			RefuelTypeE refuelType = RefuelTypeE.valueOf(cursor
					.getInt(REFUEL_TYPE_INDEX /* 9 */));

			// fuel efficiency
			StringBuilder sb = new StringBuilder();
			// Starts with no average markers; the average branch below may fill it in.
			final SpannableMarker marker = new SpannableMarker();
			String efficiencyText = null;

			// mileage or fuel efficiency
			if (refuelType.isFuelEfficiencyAble()) {
				// Only refuel types that allow an efficiency figure show one; the others show the
				// refuel type's display text instead.
				double consumption = cursor
						.getDouble(CONSUMPTION_INDEX /*8*/);
				double userConsumption = ConverterUtils.getUserFuelEfficiency(
						consumption, distanceUnit);
				// efficiency
				if (userConsumption > 0) {
					// estimated refuel (tilde)
					if (!refuelType.isFuelEfficiencyExact()) {
						// A leading "~" marks an efficiency that is not exact.
						sb.append('~');
					}
					sb.append(ConverterUtils.getFormattedDouble(
							userConsumption, FieldType.FUEL_EFFICIENCY,
							true));
				}

				// average
				Map<FuelTypeE, Double> fuelTypeEfficiencyMap = carFuelEfficiencyMap
						.get(carName);
				// Marking needs both a stored average for this car and fuel and a positive
				// consumption. The last argument tells the helper whether the unit is a
				// consumption unit rather than an efficiency unit, since that reverses which side
				// of the average is better.
				if (fuelTypeEfficiencyMap != null) {
					Double average = fuelTypeEfficiencyMap.get(fuelType);
					if (average != null && userConsumption > 0) {
						FuelConsumptionUnit fuelConsumptionUnit = FuelConsumptionUnit.getFuelConsumptionUnit(distanceUnit);

						// define markers for marker, will be used later
						SpannableMarker.applyAverageMarkersWHat(marker, average, userConsumption, 
								!fuelConsumptionUnit.isEfficiencyUnit());
					}
				}

				// The unit text is appended even when no number was written.
				sb.append(' ');
				efficiencyText = fuelType.getFuelEfficiencyUnitText(
						getContext(), distanceUnit);
			} else { // no efficiency
				efficiencyText = getString(refuelType.getDisplayTextId());
			}
			sb.append(efficiencyText);
			// The marker spans the whole text of row3col2, including the unit.
			marker.start = 0;
			marker.end = sb.length();
			holderItem.row3col2.setText(sb.toString(),
					TextView.BufferType.SPANNABLE);
			SpannableMarker.applyMarkers(holderItem.row3col2, marker);
			
			holderItem.row3col1.setVisibility(View.VISIBLE);
			holderItem.row3col2.setVisibility(View.VISIBLE);

		}

		protected void useServiceRecord(Cursor cursor, ItemRecordHolder holderItem) {
			DistanceUnitE distanceUnit = CarDao.getCarDistanceUnit(getDbHelper(),
					cursor.getString(CAR_NAME_INDEX /* 2 */));

			// distance
			StringBuilder sb = new StringBuilder();
			double distance = cursor.getDouble(DISTANCE_INDEX /* 7 */);
			// A distance of exactly 0 hides the distance view.
			if (0d != distance) {
				sb.append(
						ConverterUtils.getFormattedDistance(distance,
								distanceUnit, 
								true))
						.append(' ')
						.append(getString(distanceUnit.getTextId()));
				holderItem.row2col1.setText(sb.toString());
                holderItem.row2col1.setVisibility(View.VISIBLE);				
			} else {
				holderItem.row2col1.setVisibility(View.GONE);								
			}
			
			// cost
			displayCost(holderItem.row2col2, cursor);

			// service categories
			sb = new StringBuilder();
			// Position 0 is the _id column, here the service record id used to load its
			// categories.
			long serviceId = cursor.getLong(0);
			List<ServiceCategoryVO> categoryList = ServicesDao.getServiceCategoriesByServiceRecordId(getDbHelper(),
					serviceId);
			// Category names are joined with " / " in the order the DAO returns them; with no
			// categories the text is empty but the view stays visible.
			for (ServiceCategoryVO category : categoryList) {
				if (sb.length() != 0) {
					sb.append(" / ");
				}
				sb.append(category.getName());
			}
			holderItem.row3col1.setText(sb.toString());
			holderItem.row3col1.setVisibility(View.VISIBLE);
			holderItem.row3col2.setVisibility(View.VISIBLE);
			
			holderItem.row4col2.setVisibility(View.GONE);

		}
		/**
		 * Trips read position 5 as the end date, 6 and 7 as start and end odometer, 8 as free
		 * text, and 9 and 10 as cost and currency.
		 */
		protected void useTripRecord(Cursor cursor, ItemRecordHolder holderItem) {
			// LINE 2
			if (StringUtils.isNotEmpty(cursor.getString(5))) {
				// The end date appears as "-> date"; an empty value hides the view.
				String date = DateUtils.convertDbToUserDate(cursor.getString(5), RECORDS_DATE_TYPE);
				holderItem.row2col1.setText("-> " + date);
				holderItem.row2col1.setVisibility(View.VISIBLE);
			} else {
				holderItem.row2col1.setVisibility(View.GONE);
			}

			// LINE 3
			DistanceUnitE distanceUnit = CarDao.getCarDistanceUnit(getDbHelper(),
					cursor.getString(CAR_NAME_INDEX /* 2 */));
			StringBuilder sb = new StringBuilder();
			// A start odometer of 0 hides the whole distance line, including the end odometer.
			double distance = cursor.getDouble(6);
			if (0d != distance) {
				sb.append(
						ConverterUtils.getFormattedDistance(distance,
								distanceUnit, true));
				sb.append(' ');
				sb.append(getString(distanceUnit.getTextId()));
				double distance2 = cursor.getDouble(7);
				// The second figure is the trip length, end minus start; for example 12000 and
				// 12350 give "12000 unit / 350 unit".
				if (0 != distance2) {
					sb.append(" / ");
					sb.append(ConverterUtils
							.getFormattedDistance(distance2 - distance,
									distanceUnit, true));
					sb.append(' ');
					sb.append(getString(distanceUnit.getTextId()));
				}
				holderItem.row3col1.setText(sb.toString());
				holderItem.row3col1.setVisibility(View.VISIBLE);
			} else {
				holderItem.row3col1.setVisibility(View.GONE);
			}

			// Position 8 is shown as plain text, and hidden when empty.
			if (StringUtils.isNotEmpty(cursor.getString(8))) {
				holderItem.row3col2.setText(cursor.getString(8));
				holderItem.row3col2.setVisibility(View.VISIBLE);
			} else {
				holderItem.row3col2.setVisibility(View.GONE);
			}
			

			// display cost
			displayCost(holderItem.row2col2, cursor, 9, 10);
			
			holderItem.row4col2.setVisibility(View.GONE);
		}
	}
	
    /**
     * Holds the row's views and the record identity set at bind time; a tap opens the editor for
     * that record.
     */
    protected class ItemRecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		protected final TextView row2col1;
		protected final TextView row2col2;
		protected final TextView row3col1;
		protected final TextView row3col2;
		protected final TextView row4col2;
		protected final TextView carNameView;
		protected final TextView dateView;
		protected final ImageView itemTypeView;
		protected final TextView noteView;
		/**
		 * Colored per record type in onBindViewHolder.
		 */
		protected FrameLayout leftBorder;

		/**
		 * Assigned in onBindViewHolder before any handler can read them.
		 */
		protected long rowId;
		protected long itemType;
		
		public ItemRecordHolder(View itemView) {
			super(itemView);
			leftBorder = (FrameLayout)itemView.findViewById(R.id.left_border);
			row2col1 = (TextView)itemView.findViewById(R.id.row2col1);
	        row2col2 = (TextView)itemView.findViewById(R.id.row2col2);
	        row3col1 = (TextView)itemView.findViewById(R.id.row3col1);
	        row3col2 = (TextView)itemView.findViewById(R.id.row3col2);
	        row4col2 = (TextView)itemView.findViewById(R.id.row4col2);
	        carNameView = (TextView)itemView.findViewById(R.id.name);
	        dateView = (TextView)itemView.findViewById(R.id.date);
	        itemTypeView = (ImageView)itemView.findViewById(R.id.itemType);
	        noteView = (TextView)itemView.findViewById(R.id.note);

	        // Registering the fragment as the context menu creator makes a long press open the
	        // menu built in onCreateContextMenu.
	        itemView.setOnClickListener(this);
	        itemView.setOnCreateContextMenuListener(CarRecordsFragment.this);
	    }
		
		@Override
		public void onClick(View v) {
			// Opens the editor for the record bound last; unknown types do nothing.
			editItem(itemType, rowId);		
		}		
		
		/**
		 * Clears text only; visibility stays as the previous bind left it.
		 */
		public void resetValues() {
			dateView.setText(null);
			carNameView.setText(null);
			noteView.setText(null);
			row2col1.setText(null);
			row2col2.setText(null);
			row3col1.setText(null);
			row3col2.setText(null);
			row4col2.setText(null);
		}
	}	
}
