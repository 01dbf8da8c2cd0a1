/*
 * Creates a new trip for a car or edits an existing one, and shows its cost, locations, odometer
 * readings, enum choices and pictures in one form. onCreate sets up a trip-specific cost manager,
 * finds the widgets, fills the three enum spinners and then calls loadElement. When the intent
 * carries a nonzero "_id", loadElement reads the trip and fills the form through voToWidget;
 * otherwise initNewElement sets defaults. On OK, createVoFromForm builds a fresh TripImpl from the
 * widgets, which is then either inserted or, in update mode, saved only when it differs from the
 * loaded mOldTripVO. mDistanceUnitE is shared state: it is set from the current car and read by
 * the odometer labels, the rate unit label and the saved trip.
 */
package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.CostEditManager;
import com.valbeno.android.mycar.activity.app.MyCarsCostEditActivity;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.fragment.DateTimePickerDialogFragment;
import com.valbeno.android.mycar.activity.fragment.OnDateTimeSetCallBack;
import com.valbeno.android.mycar.activity.fragment.YearMonthPickerDialogFragment;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.location.LocationProvider;
import com.valbeno.android.mycar.location.LocationProviderImpl;
import com.valbeno.android.mycar.location.LocationProviderMock;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.mycar.model.TripImpl;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.mycar.view.TripLocationView;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.SpinnerUtils;

import java.util.Date;

/**
 * Allows to add or update a trip using the selected car.
 *
 */
public class TripEditActivity extends MyCarsCostEditActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		OnDateTimeSetCallBack {
	/**
	 * The date pickers receive these identifiers and hand them back to onDateSet, which uses them
	 * to pick the field to fill: 1 is the start date, 2 the end date and 3 the accounting date.
	 */
	private static final int START_DATE_IDENTIFIER = 1;
	private static final int END_DATE_IDENTIFIER = START_DATE_IDENTIFIER + 1;
	private static final int ACCOUNTING_DATE_IDENTIFIER = END_DATE_IDENTIFIER + 1;
	/**
	 * Request codes for the enum admin screens, matched in onActivityResult to choose which
	 * spinner to rebuild. They share one switch with the picture request codes, so all of these
	 * constants must be distinct or the switch will not compile.
	 */
	private static final int TRIP_TYPE_DIALOG_ID = 90;
	private static final int TRIP_TAG_DIALOG_ID = TRIP_TYPE_DIALOG_ID + 1;
	private static final int TRIP_CLIENT_DIALOG_ID = TRIP_TAG_DIALOG_ID + 1;
	/**
	 * Trip dates are shown with both date and time, while the accounting date shows only a year
	 * and a month.
	 */
	private static final DateType TRIP_DATE_TYPE = DateType.DATETIME;
	private static final DateType ACCOUNTING_DATE_TYPE = DateType.YEAR_MONTH;

	/** Trip text for notes */
	private EditText mNote;

	/** Trip locations. */
	private TripLocationView mTripStart;
	private TripLocationView mTripEnd;
	/** Verify if a user modify an existing trip or create a new one. */
	private boolean mIsUpdate = false;
	/** The selected car */
	private CarVO mCurrentCar = null;

	/** The car selector helper. */
	private CarSpinnerHelper mCarSpinnerHelper;

	/** Trip type spinner. */
	private MyCarsSpinner mTripTypeSpinner;
	/** Trip tag spinner. */
	private MyCarsSpinner mTagSpinner;
	/** Trip client spinner. */
	private MyCarsSpinner mClientSpinner;

	/**
	 * The button which send to the enum admin.
	 */
	private ImageButton mAdminTripType;
	private ImageButton mAdminTagType;
	private ImageButton mAdminClientType;
	private TextView mTripRateUnit;
	private EditText mRate;
	private CheckBox mIsReimbursed;
	private EditText mAccountingDate;
	/** The average speed computer on screen */
	private EditText mComputerAvgSpeed;
	/**
	 * The computed efficiency in consumption /distance.
	 */
	private EditText mComputerEfficiency;
	/** The fuel efficiency unit text. */
	private TextView mComputerEfficiencyUnit;
	/** The location service provider to use. */
	private LocationProvider mLocationProvider;

	/** The view which manages the images. */
	private PictureGridView mPictureGridView;

	/**
	 * The selected row index on the previous view or null if not row selected.
	 */
	private Long mRowId;

	/** The trip object to update. Keep it to verify if there is any changes. */
	private Trip mOldTripVO;

	/** The distance unit to use. */
	private DistanceUnitE mDistanceUnitE = DistanceUnitE.DEFAULT;

	/**
	 * Location permission is checked here at startup. The boolean result is not used, but onCreate
	 * checks the permission again when it chooses the location provider.
	 */
	private void checkPermissions() {
		PermissionManager.checkLocationPermission(this);
	}

	/**
	 * Create the trip object using the gui informations.
	 * 
	 * @return the filled object.
	 */
	private Trip createVoFromForm(MyCarDbAdapter mDbHelper) {
		// A new object is built on every save, so the equals test in onButtonOK compares what is
		// on screen now against the trip as it was loaded.
		TripImpl vo = new TripImpl();
		// mRowId is null when the intent had no extras. It is 0 when the "_id" extra was 0 or
		// absent, because Bundle.getLong defaults to 0.
		if (mRowId != null) {
			vo.setId(mRowId);
		}
		// The remote key has no widget on the form, so it is copied from the loaded trip to carry
		// it into the saved record.
		if (mOldTripVO != null) {
			vo.setRemoteKey(mOldTripVO.getRemoteKey());
		}
		// The car is looked up by the name selected in the spinner, so mDbHelper must already be
		// open.
		vo.setCarId(CarDao.getCarIdByName(mDbHelper, mCarSpinnerHelper.getSelectedCarName()));
		vo.setNote(mNote.getText().toString());
		vo.setStartDateUser(mTripStart.getDateWidget().getText().toString());
		vo.setEndDateUser(mTripEnd.getDateWidget().getText().toString());
		// The location widgets write into the location objects that the trip exposes. The cast
		// assumes those objects are LocationImpl instances.
		mTripStart.getLocationView().widgetToVo((LocationImpl) vo.getStartLocation());
		mTripEnd.getLocationView().widgetToVo((LocationImpl) vo.getEndLocation());
		vo.setTripType(SpinnerUtils.getSpinnerSelectedItem(mTripTypeSpinner));
		vo.setTagType(SpinnerUtils.getSpinnerSelectedItem(mTagSpinner));
		vo.setClient(SpinnerUtils.getSpinnerSelectedItem(mClientSpinner));
		vo.setCarDistanceUnit(mDistanceUnitE);
		vo.setStartOdometerUser(mTripStart.getDistanceWidget().getText().toString());
		vo.setEndOdometerUser(mTripEnd.getDistanceWidget().getText().toString());
		// The parent fills the trip's cost amount object from the shared cost widgets.
		fillVoFromForm(vo.getCostAmount());
		// An empty rate field is stored as 0.0 and is not parsed as user text.
		if (mRate.getText() != null && mRate.getText().length() > 0) {
			vo.setRateUser(mRate.getText().toString());
		} else {
			vo.setRateDb(0.0d);
		}
		vo.setReimbursed(mIsReimbursed.isChecked());
		vo.setAccountingDateUser(mAccountingDate.getText().toString());
		vo.setComputerAvgSpeedUser(mComputerAvgSpeed.getText().toString());
		vo.setComputerFuelEfficiencyUser(mComputerEfficiency.getText().toString());
		PictureHelper.widgetToVo(vo, mPictureGridView);
		return vo;
	}

	/**
	 * Delete methods
	 */
	private void delete() {
		// Nothing is deleted unless the user confirms with "yes".
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setTitle(R.string.are_you_sure);
		alert_box.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
			// The helper is created inside the click callback because the callback runs after
			// delete() has returned. It is closed in finally even if the delete throws.
			MyCarDbAdapter mDbHelper = new MyCarDbAdapter(TripEditActivity.this);
			try {
				mDbHelper.openWriteable();

				TripDao.deleteTrip(mDbHelper, mRowId);
				finish();
			} finally {
				mDbHelper.close();
			}
			Toast.makeText(TripEditActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
			MyCarTracker.getInstance().trackEventAdmin("Delete", "Trip", 1L);

		});
		// A null listener means "no" just dismisses the dialog.
		alert_box.setNegativeButton(R.string.no, null);
		alert_box.show();
	}

	/**
	 * Rebuilds the adapter from the stored "Client" enum values plus an empty entry.
	 * onActivityResult calls this again after the admin screen closes so that new values appear.
	 */
	private void initClientTypeSpinner() {
		ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
				EnumDao.getEnumsStringWithEmptyValue(this, "Client"));
		mClientSpinner.setAdapter(adapter);

		// The admin screen's result comes back with TRIP_CLIENT_DIALOG_ID, which triggers the
		// reload in onActivityResult.
		mAdminClientType.setOnClickListener(
				view -> EnumListActivity.startActivityForResult(TripEditActivity.this, mTripStart, EnumListActivity.ListEnumType.CLIENT, TRIP_CLIENT_DIALOG_ID));

	}

	/**
	 * Reads the car currently chosen in the car spinner and updates the distance unit and the unit
	 * labels to match it. If no car is found, mDistanceUnitE keeps its earlier or default value.
	 */
	private void initCurrentCar(MyCarDbAdapter mDbHelper) {
		CarVO previousVO = mCurrentCar;
		mCurrentCar = mCarSpinnerHelper.getCurrentCarVO(mDbHelper);
		if (mCurrentCar != null) {
			mDistanceUnitE = mCurrentCar.getDistanceUnit();
		}
		// The rate label is rebuilt only when the car actually changes. On the first call
		// previousVO is null, so any car found counts as a change and the label gets set.
		if (mCurrentCar != null && !mCurrentCar.equals(previousVO)) {
			setTripRateUnit();
		}
		// The distance unit labels are set even when there is no car, using whatever
		// mDistanceUnitE currently holds.
		mTripStart.setDistanceUnit(mDistanceUnitE.getTextId());
		mTripEnd.setDistanceUnit(mDistanceUnitE.getTextId());
		if (mCurrentCar != null) {
			mTripStart.setCarName(mCurrentCar.getName());
			mTripEnd.setCarName(mCurrentCar.getName());
			// The efficiency unit depends on both the car's primary fuel type and its distance
			// unit.
			mComputerEfficiencyUnit.setText(
					mCarSpinnerHelper.getCurrentCarVO(mDbHelper).getFuelType().getPrimaryFuelTypeE().getFuelEfficiencyUnitText(this, mCurrentCar.getDistanceUnit()));
		}
	}

	/**
	 * Same pattern as the client spinner, but for "TagType" enums, with the results routed through
	 * TRIP_TAG_DIALOG_ID.
	 */
	private void initTagTypeSpinner() {
		ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
				EnumDao.getEnumsStringWithEmptyValue(this, "TagType"));
		mTagSpinner.setAdapter(adapter);

		mAdminTagType.setOnClickListener(
				view -> EnumListActivity.startActivityForResult(TripEditActivity.this, mTripStart, EnumListActivity.ListEnumType.TAG_TYPE, TRIP_TAG_DIALOG_ID));
	}

	/**
	 * Same pattern, but for "TripType" enums, with the results routed through TRIP_TYPE_DIALOG_ID.
	 */
	private void initTripTypeSpinner() {
		ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
				EnumDao.getEnumsStringWithEmptyValue(this, "TripType"));
		mTripTypeSpinner.setAdapter(adapter);
		mAdminTripType.setOnClickListener(
				view -> EnumListActivity.startActivityForResult(TripEditActivity.this, mTripStart, EnumListActivity.ListEnumType.TRIP_TYPE, TRIP_TYPE_DIALOG_ID));
	}

	/**
	 * The label combines the distance unit's rate cost unit with the currency selected in the cost
	 * manager's currency spinner. This is why it is refreshed both on a car change and on a forex
	 * change.
	 */
	private void setTripRateUnit() {
		mTripRateUnit.setText(mDistanceUnitE.getRateCostUnit()
				.getTextLabel(this, (String) getCostEditManager().getWidgetCostUnitPositionCurrency().getSelectedItem()));
	}

	/**
	 * Method called to feed the gui acording to the screen.
	 * 
	 * @param vo
	 *            the trip data to use.
	 */
	private boolean voToWidget(Trip vo, MyCarDbAdapter mDbHelper) {
		// A null trip means it was not found. Returning false keeps the activity in create mode.
		if (vo == null) {
			return false;
		}
		// Load the associated car.
		CarVO car = CarDao.getCar(mDbHelper, vo.getCarId());
		// The unit comes from the trip's own car, not from the spinner, and it is used for the
		// labels below and later when saving.
		mDistanceUnitE = car.getDistanceUnit();
		mCarSpinnerHelper.setCarName(car.getName());
		mNote.setText(vo.getNote());
		mTripStart.getDateWidget().setText(DateUtils.formatUserDate(vo.getStartDate(), DateType.DATETIME));
		mTripEnd.getDateWidget().setText(DateUtils.formatUserDate(vo.getEndDate(), DateType.DATETIME));
		mTripStart.getLocationView().voToWidget((LocationImpl) vo.getStartLocation(), this);
		mTripEnd.getLocationView().voToWidget((LocationImpl) vo.getEndLocation(), this);
		// Each spinner's position is found by matching the stored text against the enum list of
		// the named type.
		SpinnerUtils.setSpinnerPosition(this, vo.getTripType(), mTripTypeSpinner, "TripType");
		SpinnerUtils.setSpinnerPosition(this, vo.getTagType(), mTagSpinner, "TagType");
		SpinnerUtils.setSpinnerPosition(this, vo.getClient(), mClientSpinner, "Client");
		mTripStart.setDistanceUnit(mDistanceUnitE.getTextId());
		mTripEnd.setDistanceUnit(mDistanceUnitE.getTextId());
		mTripStart.getDistanceWidget().setText(vo.getStartOdometerUser());
		mTripEnd.getDistanceWidget().setText(vo.getEndOdometerUser());
		// The cost widgets are filled by the parent, which also receives the trip's start date.
		voToWidget(vo.getCostAmount(), vo.getStartDate());
		mIsReimbursed.setChecked(vo.isReimbursed());
		mRate.setText(vo.getRateUser());
		mAccountingDate.setText(DateUtils.formatUserDate(vo.getAccountingDate(), DateType.YEAR_MONTH));
		mComputerAvgSpeed.setText(vo.getComputerAvgSpeedUser());
		mComputerEfficiency.setText(vo.getComputerFuelEfficiencyUser());
		mPictureGridView.voToWidget(vo);
		return true;
	}

	/**
	 * The parent's watchers are registered first, then every trip input is added so that edits to
	 * any of them are tracked.
	 */
	@Override
	protected void addWidgetWatchers() {
		super.addWidgetWatchers();
		addWidgetWatcher(mCarSpinnerHelper);
		addWidgetWatcher(mNote);
		addWidgetWatcher(mTagSpinner);
		addWidgetWatcher(mTripTypeSpinner);
		addWidgetWatcher(mTripStart);
		addWidgetWatcher(mTripEnd);
		addWidgetWatcher(mClientSpinner);
		addWidgetWatcher(mIsReimbursed);
		addWidgetWatcher(mRate);
		addWidgetWatcher(mAccountingDate);
		addWidgetWatcher(mComputerEfficiency);
		addWidgetWatcher(mComputerAvgSpeed);
		addWidgetWatcher(mPictureGridView);
	}

	@Override
	protected int getActionBarTitleResourceId() {
		return R.string.trip;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.trip_edit;
	}

	/**
	 * For a new trip the parent receives null and sets up an empty cost. In update mode it
	 * receives the stored cost.
	 */
	void initCostStuff() {
		super.initCostStuff(mOldTripVO != null ? mOldTripVO.getCostAmount() : null);

	}

	/**
	 * The argument is used as a car name, since loadElement reads it from the "name" extra.
	 */
	void initNewElement(String carId) {
		super.initDefaultValues(new Date());
		if (carId != null) {
			mCarSpinnerHelper.setCarName(carId);
		}
		// The start date defaults to the current date and time.
		mTripStart.getDateWidget().setText(DateUtils.getNow(TRIP_DATE_TYPE));
		mPictureGridView.initNewPic(PictureTypeE.TRIP);
	}

	/**
	 * Récupération des widgets.
	 */
	void initWidgets() {
		// Also run again from onSharedPreferenceChanged. That repeats every lookup, replaces the
		// car helper and spinner wrappers and registers the watchers again.
		mNote = findViewById(R.id.trip_note);
		mCarSpinnerHelper = new CarSpinnerHelper(this, false);
		mCarSpinnerHelper.setSpinner(findViewById(R.id.trip_car));

		mTripStart = findViewById(R.id.trip_start_location);
		mTripEnd = findViewById(R.id.trip_end_location);
		mTripTypeSpinner = new MyCarsSpinner(findViewById(R.id.trip_type));
		mTagSpinner = new MyCarsSpinner(findViewById(R.id.trip_tag));
		mClientSpinner = new MyCarsSpinner(findViewById(R.id.client));
		mTripRateUnit = findViewById(R.id.trip_rate_unit);
		mRate = findViewById(R.id.trip_rate);
		addDecimalNumberField(mRate);
		mIsReimbursed = findViewById(R.id.is_reimbursed);

		// The start date widget is passed to the parent as the date field used by the cost
		// handling.
		super.initWidgets(mTripStart.getDateWidget());

		mAdminTripType = findViewById(R.id.admin_trip_type);
		mAdminTagType = findViewById(R.id.admin_tag_type);
		mAdminClientType = findViewById(R.id.admin_client_type);
		// onCreate registers these two odometer fields as decimal fields a second time.
		addDecimalNumberField(mTripStart.getDistanceWidget());
		addDecimalNumberField(mTripEnd.getDistanceWidget());
		mAccountingDate = findViewById(R.id.trip_accounting_date);
		mComputerAvgSpeed = findViewById(R.id.average_speed);
		addDecimalNumberField(mComputerAvgSpeed);
		((TextView) findViewById(R.id.average_speed_unit)).setText(PreferencesHelper.getInstance().getHolder().getSpeedUnitText());
		mComputerEfficiency = findViewById(R.id.computer_average_efficiency);
		addDecimalNumberField(mComputerEfficiency);
		mComputerEfficiencyUnit = findViewById(R.id.computer_average_efficiency_unit);
		mPictureGridView = findViewById(R.id.pictures_grid);
		mPictureGridView.setActivity(this, "trip", mFolderPermissionResult);

		addWidgetWatchers();

	}

	@Override
	protected boolean isCreateMode() {
		return !mIsUpdate;
	}

	/**
	 * Returns the "name" extra, or null when there are no extras. For example, with extras _id=5
	 * and name "X", trip 5 is loaded, mIsUpdate becomes true if the trip exists, and "X" is
	 * returned.
	 */
	String loadElement() {
		String outCarId = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mRowId = extras.getLong("_id");
			// An id of 0 means no existing trip, so nothing is read and the form stays in create
			// mode.
			if (0 != mRowId) {
				MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);
				try {
					mDbHelper.openReadable();
					mOldTripVO = TripDao.getTrip(mDbHelper, mRowId);
					// Update mode depends on whether the trip was actually found, not just on the
					// id being nonzero.
					mIsUpdate = voToWidget(mOldTripVO, mDbHelper);
				} finally {
					mDbHelper.close();
				}
			}
			outCarId = extras.getString("name");
		}
		return outCarId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The parent handles the result first, then the switch routes picture results to the grid.
		// resultCode is never checked, so the enum spinners are rebuilt even when the admin screen
		// was cancelled.
		super.onActivityResult(requestCode, resultCode, intent);
		String selectedItem;
		switch (requestCode) {
		// Picture requests
		case MyCarsConstants.TAKE_PHOTO_CODE:
		case MyCarsConstants.action_select:
			mPictureGridView.onActivityResult(requestCode, intent);
			break;
		case TRIP_TYPE_DIALOG_ID:
			// The current selection is saved before the rebuild, because the new adapter resets
			// the position, and is restored by text afterwards.
			selectedItem = (String) mTripTypeSpinner.getSelectedItem();
			initTripTypeSpinner();
			SpinnerUtils.setSpinnerPosition(this, selectedItem, mTripTypeSpinner, "TripType");
			break;
		case TRIP_TAG_DIALOG_ID:
			selectedItem = (String) mTagSpinner.getSelectedItem();
			initTagTypeSpinner();
			SpinnerUtils.setSpinnerPosition(this, selectedItem, mTagSpinner, "TagType");
			break;
		case TRIP_CLIENT_DIALOG_ID:
			selectedItem = (String) mClientSpinner.getSelectedItem();
			initClientTypeSpinner();
			SpinnerUtils.setSpinnerPosition(this, selectedItem, mClientSpinner, "Client");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onButtonDelete() {
		delete();
	}

	@Override
	protected void onButtonOK() {
		// One writable helper is used both to resolve the car and to write the trip. finally
		// closes it on every path, including the early returns.
		MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);
		try {
			mDbHelper.openWriteable();

			Trip vo = createVoFromForm(mDbHelper);
			if (mIsUpdate) {
				// If nothing changed, no write happens, but the activity still finishes.
				if (mOldTripVO == null || !mOldTripVO.equals(vo)) {
					try {
						// The "updated" toast and the tracking event appear only when updateTrip
						// returns true. The activity finishes in either case.
						if (TripDao.updateTrip(mDbHelper, vo)) {
							Toast.makeText(this, R.string.updated, Toast.LENGTH_SHORT).show();
							MyCarTracker.getInstance().trackEventAdmin("Update", "Trip", 1L);
						}
					} catch (final MyCarsException e) {
						e.toast(this, null);
						return;
					}
				}
			} else {
				try {
					// Create mode inserts the trip without comparing it to anything.
					TripDao.createTrip(mDbHelper, vo);
					Toast.makeText(this, R.string.created, Toast.LENGTH_SHORT).show();
					MyCarTracker.getInstance().trackEventAdmin("Add", "Trip", 1L);
				} catch (final MyCarsException e) {
					e.toast(this, null);
					return;
				}

			}
		} finally {
			mDbHelper.close();
		}
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The trip-specific cost manager is passed in so that a currency change also refreshes the
		// rate unit label.
		super.onCreate(savedInstanceState, new TripCostEditManager(this));
		checkPermissions();
		initWidgets();
		initTripTypeSpinner();
		initTagTypeSpinner();
		initClientTypeSpinner();
		// The spinners already have their adapters at this point, which is what voToWidget needs
		// to set their positions.
		String carId = loadElement();
		if (!mIsUpdate) {
			initNewElement(carId);
		}
		setupWidgetListeners();
		addDecimalNumberField(mTripStart.getDistanceWidget());
		addDecimalNumberField(mTripEnd.getDistanceWidget());
		// This must run after loadElement, because the stored cost comes from mOldTripVO.
		initCostStuff();
		// Need the first calculus
		MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);
		try {
			mDbHelper.openWriteable();
			initCurrentCar(mDbHelper);
		} finally {
			mDbHelper.close();
		}

		// The real provider is used only when trip locations are enabled in preferences and the
		// location permission is granted. Otherwise a mock is used, so onStart and onStop can call
		// connect and disconnect on it either way.
		mLocationProvider = PreferencesHelper.getInstance().getHolder().isTripLocationEnabled() && PermissionManager.checkLocationPermission(this)
				? new LocationProviderImpl(this)
				: new LocationProviderMock();
		// Both location views listen to the same provider instance.
		mTripStart.getLocationView().initUpdateLocationListener(mLocationProvider);
		mTripEnd.getLocationView().initUpdateLocationListener(mLocationProvider);
	}

	@Override
	public void onDateSet(Date date, int identifier) {
		switch (identifier) {
		case START_DATE_IDENTIFIER:
			// Only the start date is passed on to the cost manager, matching the date widget
			// handed to super.initWidgets.
			getCostEditManager().onDateSet(date, identifier);
			mTripStart.getDateWidget().setText(DateUtils.formatUserDate(date, TRIP_DATE_TYPE));
			break;
		case END_DATE_IDENTIFIER:
			mTripEnd.getDateWidget().setText(DateUtils.formatUserDate(date, TRIP_DATE_TYPE));
			break;
		case ACCOUNTING_DATE_IDENTIFIER:
			mAccountingDate.setText(DateUtils.formatUserDate(date, ACCOUNTING_DATE_TYPE));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any preference change, whatever its key, leads to a full rerun of initWidgets.
		initWidgets();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreate always assigns mLocationProvider, so it is set by the time onStart runs.
		mLocationProvider.connect();

	}

	@Override
	public void onStop() {
		// The provider is disconnected before the parent's onStop runs, mirroring the connect
		// order in onStart.
		mLocationProvider.disconnect();
		super.onStop();
	}

	void setupWidgetListeners() {
		// Each picker opens with the field's current text and returns the chosen date to onDateSet
		// with its identifier. The accounting picker reuses the "startDateDialog" tag.
		mTripStart.getDateWidget().setOnClickListener(
				view -> DateTimePickerDialogFragment.newInstance(mTripStart.getDateWidget().getText().toString(), START_DATE_IDENTIFIER)
						.show(getSupportFragmentManager(), "startDateDialog"));

		mTripEnd.getDateWidget().setOnClickListener(
				view -> DateTimePickerDialogFragment.newInstance(mTripEnd.getDateWidget().getText().toString(), END_DATE_IDENTIFIER).show(getSupportFragmentManager(),
						"endDateDialog"));
		mAccountingDate.setOnClickListener(
				view -> YearMonthPickerDialogFragment.newInstance(mAccountingDate.getText().toString(), ACCOUNTING_DATE_IDENTIFIER)
						.show(getSupportFragmentManager(), "startDateDialog"));
		// Picking another car opens a short-lived helper so that initCurrentCar can refresh the
		// units and labels.
		mCarSpinnerHelper.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MyCarDbAdapter mDbHelper = new MyCarDbAdapter(TripEditActivity.this);
				try {
					mDbHelper.openWriteable();
					initCurrentCar(mDbHelper);
				} finally {
					mDbHelper.close();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do

			}
		});

	}

	/**
	 * A non-static inner class, so it can call the activity's setTripRateUnit once the parent has
	 * handled a currency change.
	 */
	private class TripCostEditManager extends CostEditManager {

		private TripCostEditManager(MyCarsEditActivity activity) {
			super(activity);
		}

		@Override
		protected void manageForexCost(int currencyPosition) {
			// The parent handles the currency change first. After that, the label is rebuilt from
			// the newly selected currency.
			super.manageForexCost(currencyPosition);
			setTripRateUnit();
		}
	}
}
