package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.valbeno.android.mycar.activity.reminder.RemindersListActivity;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DataChangeListener;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.utils.ConverterUtils;

import java.lang.ref.SoftReference;

/**
 * This activity list available cars and allows the user to add, delete and edit them
 */
public class CarListActivity extends ListActivity implements Refresheable, DataChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "CarListActivity";
	
	private Cursor mAllCarsCursor;
	private MyCarDbAdapter mDbHelper;
	private CarSpinnerHelper mCarSpinnerHelper;
	/** True if the refresh process is required */
	private boolean mRefreshDataRequired = false;

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the locale loaded from preferences
		MyCarsLocale.useLocale(this);
		MyCarTracker.getInstance().trackPageView("/carList");
		setContentView(R.layout.car_list);
		mDbHelper = new MyCarDbAdapter(this);
		// This readable adapter stays open for the whole life of the activity. refreshData and the
		// row binding both use it, and onDestroy closes it.
		mDbHelper.openReadable();
		// Do we have a car? If not let's insert one 
		if (CarDao.getCarsCount(mDbHelper) == 0) {
			Intent intent = new Intent(this, CarDetailsActivity.class);
			startActivity(intent);
		}
        registerForContextMenu(getListView());
        getListView().setCacheColorHint(Color.TRANSPARENT);

		ImageButton addCarButton = (ImageButton) this.findViewById(R.id.add_car);
        addCarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createCar();
		    }
		});
        ImageButton addFuelButton = (ImageButton)findViewById(R.id.insert_refuel_item);
		addFuelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createRefuelItem();
			}
		});
		Spinner carSpinner = (Spinner)findViewById(R.id.car);
		mCarSpinnerHelper = new CarSpinnerHelper(this, carSpinner, this);
		refreshData();
		MyCarDbAdapter.addDataChangeListener(this);
		PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
		manageRemindersButton();
    }
	
	private void manageRemindersButton() {
		ImageButton button = (ImageButton)findViewById(R.id.viewReminders);
		final Activity activity = this;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RemindersListActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyCarDbAdapter.removeDataChangeListener(this);
		if (mCarSpinnerHelper != null) {
			MyCarDbAdapter.removeDataChangeListener(mCarSpinnerHelper);
		}
		// Closed after the listeners are removed. Any managed cursor from this adapter has been
		// handled by super.onDestroy first.
		mDbHelper.close();
		PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		editCar(id);
	}
	
	/**
	 * Called when an activity is resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mCarSpinnerHelper.requiresDataRefresh() || mRefreshDataRequired) {
			refreshData();
		}
	}

	@Override
	public void onChange(DataType dataType) {
		// Every data type sets the flag, because the list combines car fields with refuel
		// statistics.
		mRefreshDataRequired  = true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		mRefreshDataRequired  = true;
	}

	/**
	 * Creates the options menu
	 * 
	 * @return always true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * This method is called when the user selects an option menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DefaultMenuOptionsHandler defaultMenuOptionsHandler = new DefaultMenuOptionsHandler(this, this);
		return defaultMenuOptionsHandler.onOptionsItemSelected(item);
	}
	
	/**
	 * This method is called during the refresh process when data must be loaded from the DB. It loads into the ListView
	 * the cars with their short statistics
	 */
	public void refreshData() {
		long t0 = System.currentTimeMillis();
		/*
		 * Get the data from the database The lifecycle of the cursor is managed by the activity using startManagingCursor() and
		 * stopManagingCursor() that are called automatically
		 */
		mAllCarsCursor = CarDao.getAllCarsShortStats(mDbHelper, mCarSpinnerHelper.getSelectedCarName());
		// The managed cursor follows the activity lifecycle. Each refresh builds a new cursor and
		// a new adapter, which also starts a new bitmap cache.
		startManagingCursor(mAllCarsCursor);
		CarListAdapter listAdapter = new CarListAdapter(this, R.layout.car_list_row, mAllCarsCursor);
		this.setListAdapter(listAdapter);
		long t1 = System.currentTimeMillis();
		Log.v(TAG, "Time to prepare cursor: " + (t1 - t0) + " ms");
		mRefreshDataRequired = false;
	}
	
	/**
	 * The adapter passed in is ignored. The list always reloads through mDbHelper.
	 */
	public void refreshData(MyCarDbAdapter mDbHelper) {		
		refreshData();
	}
	
	/**
	 * Creates the context menu of a car entry
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.car);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.carlist_menu, menu);
	    return;
	}
	
	/**
	 * This adapter allow to map a car entry with the textual representation
	 */
	private final class CarListAdapter extends ResourceCursorAdapter {

		/**
		 * Keyed by cursor position, not by car id. That is valid only for the cursor this adapter
		 * was built on. Soft references let the VM reclaim bitmaps under memory pressure, and they
		 * are then decoded again.
		 */
		private SparseArray<SoftReference<Bitmap>> mBitmapCache = new SparseArray<SoftReference<Bitmap>>();
		/**
		 * Standard constructor
		 * 
		 * @param context {@link Context} under which is executed this adapter
		 * @param layout the the layout identifier
		 * @param dataDO the data to populate this adapter
		 */
		public CarListAdapter(Context context, int layout, Cursor dataDO) {
			super(context, layout, dataDO);
		}

		/** {@inheritDoc} */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Get the ViewHolder back to get fast UI access instead of
			// searching for the row Views in the hierarchy each time
			CarListItemCache holder = (CarListItemCache) view.getTag();
			int carNameColumnIndex = mAllCarsCursor.getColumnIndex("name");
			int carMileageColumnIndex = mAllCarsCursor.getColumnIndex("mileage");
			// Each bound row runs one query for the full car, plus one efficiency query per fuel
			// type in manageFuelEfficiency, all on the shared mDbHelper.
			CarVO carVO = CarDao.getCarByName(mDbHelper, cursor.getString(carNameColumnIndex));
			if (carVO != null) {
				holder.carNameView.setText(carVO.getName());
				double mileage = cursor.getDouble(carMileageColumnIndex);
				// A mileage of 0 from the cursor counts as none recorded, and the car's initial
				// mileage is shown instead.
				if (0 == mileage) {
					mileage = carVO.getInitMileageDb();
				}
				StringBuilder carMileage = new StringBuilder();
				carMileage.append(ConverterUtils.getFormattedDistance(mileage, carVO.getDistanceUnit(),
						true));
				// An empty formatted distance becomes "0", so the row never shows the unit text on
				// its own.
				if (carMileage.length() == 0) {
					carMileage.append('0');
				}
				carMileage.append(' ').append(getString(carVO.getDistanceUnit().getTextId()));
				holder.carMileageView.setText(carMileage);

				manageFuelEfficiency(carVO.getName(), holder.carPrimaryEfficiencyView, cursor, carVO.getFuelType()
						.getPrimaryFuelTypeE());
				manageFuelEfficiency(carVO.getName(), holder.carSecondaryEfficiencyView, cursor, carVO.getFuelType()
						.getSecondaryFuelTypeE());

				if (carVO.getImageName() == null) {
					// Row views are recycled, so the image is cleared explicitly. Otherwise the
					// previous row's picture would remain.
					holder.carImageView.setImageBitmap(null);
				} else {
					Bitmap bitmap = null;
					int position = cursor.getPosition();
					SoftReference<Bitmap> bitmapRef = mBitmapCache.get(position);
					if (bitmapRef != null) {
						bitmap = bitmapRef.get();
					}
					if (bitmap == null) {
						try {
							bitmap = MyCarsImageUtils.getCapturedImage(CarListActivity.this, carVO.getImageName(), true);
							mBitmapCache.put(position, new SoftReference<Bitmap>(bitmap));
						} catch (OutOfMemoryError error) {
							bitmap = null;
						}
					}
					if (bitmap != null) {
						holder.carImageView.setImageBitmap(bitmap);
					} else {
						holder.carImageView.setImageBitmap(null);
					}
				}
			}
		}

		/**
		 * {@inheritDoc}
		 * 
		 * This method is the one that links the XML layout with the local var used
		 * to access the data fast
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			// Creates a ViewHolder and store references to the children views
			// we want to bind data to
			CarListItemCache holder = new CarListItemCache();
			holder.carNameView = (TextView) view.findViewById(R.id.name);
			holder.carMileageView = (TextView)view.findViewById(R.id.car_mileage);
			holder.carPrimaryEfficiencyView = (TextView)view.findViewById(R.id.car_primary_efficiency);
			holder.carSecondaryEfficiencyView = (TextView)view.findViewById(R.id.car_secondary_efficiency);
			holder.carImageView = (ImageView)view.findViewById(R.id.car_image);
			view.setTag(holder);
			return view;
		}
		
		private boolean manageFuelEfficiency(String carName, TextView efficiencyView, Cursor cursor, FuelTypeE fuelTypeE) {
			StringBuilder fuelEficiency = new StringBuilder();
			// With a null fuel type the view gets empty text, which also clears text left in a
			// recycled view.
			if (fuelTypeE != null) {
				double efficiency = RefuelDao.getCarFuelEfficiency(mDbHelper, carName, fuelTypeE);
				fuelEficiency.append(getString(fuelTypeE.getTextId())).append(": ");
				// An efficiency of zero or below prints six spaces in place of a number, and the
				// unit is still appended.
				if (efficiency > 0) {
					fuelEficiency.append(ConverterUtils.formatUserFuelEfficiency(
							efficiency, true));
				} else {
					fuelEficiency.append("      ");
				}
				fuelEficiency
				.append(' ')
				.append(PreferencesHelper.getInstance().getHolder().getFuelEfficiencyUnitText());
			} 
			efficiencyView.setText(fuelEficiency);
			// Always true. No caller shown reads the result.
			return true;
		}
	}
	
	/**
	 * Simple class to hold row views in ViewHolder design pattern
	 */
	static final class CarListItemCache {
		public TextView carNameView;
		public TextView carMileageView;
		public TextView carPrimaryEfficiencyView;
		public TextView carSecondaryEfficiencyView;
		public ImageView carImageView;
	}
	
	/**
	 * This method is called when the user selects an option from the context menu
	 */
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean success = false;
	    switch (item.getItemId()) {
		    case R.id.menu_car_delete:
		    	// info.id is the row id the cursor adapter takes from the cursor's _id column.
		    	deleteCar(info.id);
		    	success = true;
		        break;
		    case R.id.menu_car_edit:
		    	editCar(info.id);
		    	success = true;
		    	break;
		    default:
		    	success = super.onContextItemSelected(item);
			    break;
		    }
		return success;
	}
	
	/**
	 * Deletes the DB entry with the specified id
	 * 
	 * @param id the id of the entry to be deleted
	 */
	private void deleteCar(final long id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.are_you_sure);
		final Activity activity = this;
		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The delete uses its own writable adapter, which is closed in finally even if the
				// delete throws. The shared mDbHelper stays readable.
				final MyCarDbAdapter mDbHelper = new MyCarDbAdapter(activity);
				try {
					mDbHelper.openWriteable();
					CarDao.deleteCar(mDbHelper, id);
				} finally {
					if (mDbHelper != null) {
						mDbHelper.close();
					}
				}
				// Runs after the writable adapter is closed, so the list is rebuilt from the
				// committed state.
				refreshData();
				Toast toast = Toast.makeText(activity, R.string.deleted, Toast.LENGTH_LONG);
				toast.show();
		  	}
		});
		alert.setNegativeButton(R.string.no, null);
		alert.show();
	}

	/**
	 * Opens the CarDetailsActivity to allow the user to edit the entry with the id
	 * specified
	 * 
	 * @param id id of the item to be edited
	 */
	private void editCar(long id) {	
		/*
		 * Note that we put has a parameter the id of the item to be edited, the receiving activity must check
		 * for this
		 */
		Intent intent = new Intent(this, CarDetailsActivity.class);
		intent.putExtra("_id", id); 
	    startActivity(intent);
		return;
	}
	
	/**
	 * Creates a new DB entry by opening the CarDetailsActivity without a parameter
	 */
	private void createCar() {
	    Intent intent = new Intent(this, CarDetailsActivity.class);
		startActivity(intent);
		return;
	}

	/**
	 * Opens the RefuelItemActivity to create a new refuel entry
	 */
	private void createRefuelItem() {
	    Intent intent = new Intent(this, RefuelItemActivity.class);
		startActivity(intent);
		return;
	}

	public MyCarDbAdapter getDbHelper() {
		return mDbHelper;
	}
}
