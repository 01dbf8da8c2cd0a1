/*
 * Form to create or edit one service record: date, car, odometer, garage, note, chosen service
 * categories, payment method, cost and pictures. onCreate builds the widgets; if the intent
 * carries a non-zero "_id" it loads that record into the form, which switches to update mode, and
 * otherwise it fills defaults from the current time and the selected car. Service categories are
 * picked in ServiceCategoryDialogActivity: the current ids go out as a long[], and the result
 * replaces both the displayed names and mSelectedServicesIds. OK builds a ServiceRecordVO from the
 * widgets, updates or creates it through ServicesDao, then finishes. The shared mDbHelper is
 * opened and closed around each use.
 */
package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsCostEditActivity;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.fragment.DateTimePickerDialogFragment;
import com.valbeno.android.mycar.activity.fragment.OnDateTimeSetCallBack;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.PaymentMethodHelper;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Add Service record form
 */
public class ServiceItemActivity extends MyCarsCostEditActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
	OnDateTimeSetCallBack
{
	/**
	 * Request code for the services dialog, matched in onActivityResult.
	 */
	static final int SERVICES_DIALOG_ACTIVITY_ID = 1;

	/**
	 * Date and time are both kept, for the default value, for loaded records and for the picker
	 * result.
	 */
	private static final DateType SERVICE_ITEM_DATE_TYPE = DateType.DATETIME;

	/** The widgets */
	private MyCarsSpinner mPaymentMethodSpinner;
	private ImageButton mAdminPaymentMethod;
	private CarSpinnerHelper mCarSpinnerHelper;
	private TextView mDate;
	private EditText mOdometer;
	private AutoCompleteTextView mGarage;
	private EditText mNote;
	private EditText mServices;
	private PictureGridView mPictureGridView;

	/** The selected services */
	private List<Long> mSelectedServicesIds = new ArrayList<Long>();

	/** The service id to edit */
	private Long mRowId;
	/** Original service record if editing an existing one */
	private ServiceRecordVO mOldServiceRecordVO;

	/** Internal flags */
	private boolean mIsUpdate = false;
	/**
	 * Bound to this activity and opened readable or writable around each use rather than held
	 * open.
	 */
	private final MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);
	/**
	 * Used until a car is loaded or selected; it is stored on the saved record and drives the unit
	 * label.
	 */
	private DistanceUnitE mDistanceUnitE = DistanceUnitE.DEFAULT;

	private ServiceRecordVO createVOFromForm()
	{
		final ServiceRecordVO serviceRecordVO = new ServiceRecordVO();
		serviceRecordVO.setCarDistanceUnit(mDistanceUnitE);

		if (mRowId != null)
		{
			// Carrying the row id lets an update target the existing record.
			serviceRecordVO.setId(mRowId);
		}
		if (mOldServiceRecordVO != null)
		{
			// Keeps the loaded record's remote key on the saved copy so saving does not drop it.
			serviceRecordVO.setRemoteKey(mOldServiceRecordVO.getRemoteKey());
		}
		serviceRecordVO.setUserDate(mDate.getText().toString());
		// The car id is looked up from the spinner's car name, which needs mDbHelper to be open;
		// onButtonOK opens it before calling here.
		serviceRecordVO.setCarId(CarDao.getCarIdByName(mDbHelper, mCarSpinnerHelper.getSelectedCarName()));
		serviceRecordVO.setNote(mNote.getText().toString());
		// An empty odometer leaves the value unset rather than storing an empty string.
		if (mOdometer.getText().length() > 0)
		{
			serviceRecordVO.setOdometerUser(mOdometer.getText().toString());
		}
		serviceRecordVO.setServiceIds(mSelectedServicesIds);
		serviceRecordVO.setGarage(mGarage.getText().toString());
		serviceRecordVO.setPaymentMethod(SpinnerUtils.getSpinnerSelectedItem(mPaymentMethodSpinner));
		// Fills the record's cost amount object from the cost widgets managed by the superclass.
		fillVoFromForm(serviceRecordVO.getCostAmount());
		PictureHelper.widgetToVo(serviceRecordVO, mPictureGridView);
		return serviceRecordVO;
	}

	private void deleteServiceItem()
	{
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.are_you_sure);
		b.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
			// Uses its own writable adapter, closed in finally, instead of the shared mDbHelper.
			final MyCarDbAdapter dbHelper = new MyCarDbAdapter(ServiceItemActivity.this);
			dbHelper.openWriteable();
			try
			{
				ServicesDao.deleteServiceRecord(dbHelper, mRowId);
				// finish() only schedules the close, so the toast and tracking below still run.
				finish();
			}
			finally
			{
				dbHelper.close();
			}
			Toast.makeText(ServiceItemActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
			MyCarTracker.getInstance().trackEventAdmin("Delete", "Service", 1L);
		});
		b.setNegativeButton(R.string.no, null);
		b.show();
	}

	private void useCarDefaultValues(final CarVO carVO)
	{
		// The car's unit is applied both to the next save and to the label next to the odometer.
		mDistanceUnitE = carVO.getDistanceUnit();
		PaymentMethodHelper.setSpinnerPosition(this, carVO.getPaymentMethod(), mPaymentMethodSpinner);
		final TextView distanceUnitTxt = (TextView) findViewById(R.id.distance_unit);
		distanceUnitTxt.setText(mDistanceUnitE.getTextId());
	}

	/**
	 * Populates the form with the {@link ServiceRecordVO}
	 *
	 * @param recordVO
	 *            Service Record data to populate the form.
	 * @return true if success, false otherwise
	 */
	private boolean voToWidget(final ServiceRecordVO recordVO)
	{
		if (recordVO == null)
		{
			return false;
		}

		// Categories are read before the car, and both reads must come before mDbHelper is closed
		// below.
		final List<ServiceCategoryVO> servicesList = ServicesDao.getServiceCategoriesByServiceRecordId(mDbHelper,
			mRowId);

		final CarVO car = CarDao.getCar(mDbHelper, recordVO.getCarId());
		recordVO.setCarDistanceUnit(car.getDistanceUnit());
		mDistanceUnitE = car.getDistanceUnit();
		mCarSpinnerHelper.setCarName(car.getName());
		mDbHelper.close();

		// Formatted with the date-time type, matching what createVOFromForm reads back.
		mDate.setText(DateUtils.formatUserDate(recordVO.getDate(), SERVICE_ITEM_DATE_TYPE));
		mNote.setText(recordVO.getNote());
		mGarage.setText(recordVO.getGarage());
		mOdometer.setText(recordVO.getOdometerUser());
		final StringBuilder services = new StringBuilder();
		for (final ServiceCategoryVO category : servicesList)
		{
			// Names are joined with newlines, the same format as the dialog result, for example
			// "Oil\nFilters".
			if (services.length() != 0)
			{
				services.append("\n");
			}
			services.append(category.getName());
			// Appends to the list, which is still empty at this point on first load.
			mSelectedServicesIds.add(category.getId());
		}
		mServices.setText(services);
		PaymentMethodHelper.setSpinnerPosition(this, recordVO.getPaymentMethod(), mPaymentMethodSpinner);

		// Fills the superclass cost widgets from the record's amount and date.
		voToWidget(recordVO.getCostAmount(), recordVO.getDate());
		mPictureGridView.voToWidget(recordVO);
		return true;
	}

	@Override
	protected void addWidgetWatchers()
	{
		super.addWidgetWatchers();
		addWidgetWatcher(mCarSpinnerHelper);
		addWidgetWatcher(mDate);
		addWidgetWatcher(mNote);
		addWidgetWatcher(mOdometer);
		addWidgetWatcher(mServices);
		addWidgetWatcher(mGarage);
		addWidgetWatcher(mPaymentMethodSpinner);
		addWidgetWatcher(mPictureGridView);
	}

	@Override
	protected int getActionBarTitleResourceId()
	{
		return R.string.service;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.service_item_edit;
	}

	protected void initCostStuff()
	{
		// Passes the stored cost when editing and null when creating.
		super.initCostStuff(mOldServiceRecordVO != null ? mOldServiceRecordVO.getCostAmount() : null);
	}

	protected void initWidgets()
	{
		mDate = (TextView) findViewById(R.id.date);
		super.initWidgets(mDate);

		mNote = (EditText) findViewById(R.id.note);
		mOdometer = (EditText) findViewById(R.id.odometer);
		// Restricts the odometer field to decimal numbers.
		addDecimalNumberField(mOdometer);
		mServices = (EditText) findViewById(R.id.service);
		mGarage = (AutoCompleteTextView) findViewById(R.id.garage);
		AndroidAPIManagerFactory.getAPIManager().setAutoCompleteTextColor(this, mGarage);
		// Past garage names feed the autocomplete, and the adapter is closed in finally.
		mDbHelper.openReadable();
		try
		{
			final String[] garages = mDbHelper.getAllGarages();
			final ArrayAdapter<String> garagesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, garages);
			mGarage.setAdapter(garagesAdapter);
			// Android treats a threshold of 0 as 1, so suggestions appear after the first typed
			// character.
			mGarage.setThreshold(0);
		}
		finally
		{
			mDbHelper.close();
		}
		mCarSpinnerHelper = new CarSpinnerHelper(this, false);
		mCarSpinnerHelper.setSpinner((Spinner) findViewById(R.id.car));
		mPaymentMethodSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.payment_method));
		mPictureGridView = (PictureGridView) findViewById(R.id.pictures_grid);
		mPictureGridView.setActivity(this, "service", mFolderPermissionResult);
		mAdminPaymentMethod = (ImageButton) findViewById(R.id.admin_payment_method);

		// Called last because it registers watchers on every widget assigned above.
		addWidgetWatchers();
	}

	@Override
	protected boolean isCreateMode()
	{
		return !this.mIsUpdate;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled dialog leaves the form as it was.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case SERVICES_DIALOG_ACTIVITY_ID:
				{
					if (data != null)
					{
						final String expensesString = data.getStringExtra(ServiceCategoryDialogActivity.SELECTED_ITEM);
						mServices.setText(expensesString);

						// The list is replaced rather than appended to, so unticked categories
						// drop out; a missing array leaves it empty.
						mSelectedServicesIds = new ArrayList<Long>();
						final long[] selectedIdsArray = data
							.getLongArrayExtra(ServiceCategoryDialogActivity.SELECTED_ITEM_IDS);
						if (selectedIdsArray != null)
						{
							for (final long selectedId : selectedIdsArray)
							{
								mSelectedServicesIds.add(selectedId);
							}
						}
					}
					break;
				}
				// Payment method admin
				case PaymentMethodHelper.PAYMENT_METHOD_DIALOG_ID:
				{
					// Remembers the current payment method so the spinner can reselect it after
					// the admin screen changes the options.
					final String beforeSelected = (String) mPaymentMethodSpinner.getSelectedItem();
					PaymentMethodHelper.initPaymentMethodSpinner(this, mDate, mPaymentMethodSpinner,
						mAdminPaymentMethod, beforeSelected);
					break;
				}
				// Picture results
				case MyCarsConstants.TAKE_PHOTO_CODE:
				// Camera and gallery results both go to the picture grid.
				case MyCarsConstants.action_select:
				{
					mPictureGridView.onActivityResult(requestCode, data);
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}

	@Override
	protected void onButtonDelete()
	{
		deleteServiceItem();
	}

	@Override
	protected void onButtonOK()
	{
		// Opened writable before createVOFromForm because the car id lookup there queries the
		// database.
		mDbHelper.openWriteable();
		try
		{
			final ServiceRecordVO serviceRecordVO = createVOFromForm();

			if (mIsUpdate)
			{
				// A toast and tracking follow only if at least one row was updated.
				if (ServicesDao.updateServiceRecord(mDbHelper, serviceRecordVO) >= 1)
				{
					Toast.makeText(this, R.string.updated, Toast.LENGTH_SHORT).show();
					MyCarTracker.getInstance().trackEventAdmin("Update", "Service", 1L);
				}
			}
			else
			{
				ServicesDao.createServiceRecord(mDbHelper, serviceRecordVO);
				Toast.makeText(this, R.string.created, Toast.LENGTH_SHORT).show();
				MyCarTracker.getInstance().trackEventAdmin("Add", "Service", 1L);
			}
		}
		finally
		{
			mDbHelper.close();
		}
		// The screen closes even when the update changed no rows.
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Widgets are built first because everything below reads them.
		initWidgets();

		PaymentMethodHelper.initPaymentMethodSpinner(this, mDate, mPaymentMethodSpinner, mAdminPaymentMethod);

		mServices.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				final Intent startDialog = new Intent(ServiceItemActivity.this, ServiceCategoryDialogActivity.class);
				// Unboxed into long[] because the dialog reads the extra with getLongArrayExtra.
				final long[] selectedIdsArray = new long[mSelectedServicesIds.size()];
				int i = 0;
				for (final Long selectedId : mSelectedServicesIds)
				{
					selectedIdsArray[i] = selectedId;
					i++;
				}

				startDialog.putExtra(ServiceCategoryDialogActivity.SELECTED_ITEM_IDS, selectedIdsArray);
				startActivityForResult(startDialog, SERVICES_DIALOG_ACTIVITY_ID);
			}
		});

		String name = null;
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mRowId = extras.getLong("_id");
			if ((null != mRowId) && (0 != mRowId))
			{
				// Opened readable here; voToWidget closes it after its own reads.
				mDbHelper.openReadable();
				mOldServiceRecordVO = ServicesDao.getServiceRecord(mDbHelper, mRowId);
				// A missing record returns false, leaving the form in create mode.
				mIsUpdate = voToWidget(mOldServiceRecordVO);
			}
			// The "name" extra preselects a car, but only in create mode.
			name = extras.getString("name");
		}

		if (!mIsUpdate)
		{
			if (name != null)
			{
				mCarSpinnerHelper.setCarName(name);
			}
			mDate.setText(DateUtils.getNow(SERVICE_ITEM_DATE_TYPE));
			mPictureGridView.initNewPic(PictureTypeE.SERVICE);

			/** Set cost fields to default values **/
			super.initDefaultValues(new Date());

			/** Default car values **/
			final CarVO car = mCarSpinnerHelper.getCurrentCarVO(mDbHelper);
			if (car != null)
			{
				useCarDefaultValues(car);
			}
		}

		// The picker opens with the field's current text, and the chosen value comes back through
		// onDateSet.
		mDate.setOnClickListener(view -> {
			DateTimePickerDialogFragment.newInstance(mDate.getText().toString()).show(getSupportFragmentManager(),
				"dateTimeDialog");
		});

		/**
		 * When car is selected use the default values
		 */
		mCarSpinnerHelper.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position,
				final long id)
			{
				final CarVO car = mCarSpinnerHelper.getCurrentCarVO(mDbHelper);
				if (car != null)
				{
					// Each car selection reapplies that car's distance unit and default payment
					// method.
					useCarDefaultValues(car);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent)
			{
				// Nothing to do
			}
		});

		// Runs last because it reads mOldServiceRecordVO, which is loaded above only in edit mode.
		initCostStuff();
	}

	@Override
	public void onDateSet(final Date date, final int id)
	{
		super.onDateSet(date, id);
		// The date is formatted the same way as the other date fields so createVOFromForm can read
		// it back.
		final String formattedDate = DateUtils.formatUserDate(date, SERVICE_ITEM_DATE_TYPE);
		mDate.setText(formattedDate);
	}

	// Re-initialize the widgets when a preference changes
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// This also reloads the garage suggestions and registers all watchers again.
		initWidgets();
	}
}
