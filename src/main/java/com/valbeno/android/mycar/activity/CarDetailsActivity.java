/*
 * Edits one car. onCreate takes the _id extra, loads that car or builds a new one with defaults,
 * and copies it into the form with voToWidget. mCar is the single working object: widgetToVo
 * writes each field back into it. onButtonOK then validates it, rejects a name already used by
 * another car, and creates or updates the car. The purchase and sell date fields open a date
 * picker on click. Amounts move between Amount objects and text through the two cost helpers.
 */
package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.exception.InitMileageLowerThanFirstRefuelException;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.mycar.view.PictureView;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adds (no extra) or edits (extra BaseColumns._ID) a car.
 */
public class CarDetailsActivity extends MyCarsEditActivity {

    /**
     * 0 means a new car; it is set from the intent before super.onCreate and reset to 0 when the
     * id is not found.
     */
    private long mRowId;
    /**
     * Working copy shared by voToWidget, widgetToVo and onButtonOK; it is non-null once onCreate
     * has finished.
     */
    private CarVO mCar;
    private EditText mName, mMake, mModel, mYear, mTankSize, mTankSize2, mInitMileage, mPurchaseDate,
            mPurchaseMileage, mPrice, mInitCost, mSellDate, mSellPrice, mPlate, mVin, mInsurance, mNote;
    private Spinner mFuelType, mDistanceUnit;
    private CheckBox mTankInitFull;
    private PictureView mPicture;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.car_details;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.car;
    }

    @Override
    protected boolean isCreateMode() {
        return 0 == mRowId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so isCreateMode already answers correctly while the base
        // class sets up.
        mRowId = getIntent().getLongExtra(BaseColumns._ID, 0);
        super.onCreate(savedInstanceState);
        mName = findViewById(R.id.name);
        mMake = findViewById(R.id.make);
        mModel = findViewById(R.id.model);
        mYear = findViewById(R.id.year);
        mTankSize = findViewById(R.id.tank_size);
        mTankSize2 = findViewById(R.id.tank_size_2);
        mInitMileage = findViewById(R.id.init_mileage);
        mPurchaseDate = findViewById(R.id.purchase_date);
        mPurchaseMileage = findViewById(R.id.purchase_init_mileage);
        mPrice = findViewById(R.id.price);
        mInitCost = findViewById(R.id.init_cost);
        mSellDate = findViewById(R.id.sell_date);
        mSellPrice = findViewById(R.id.sell_price);
        mPlate = findViewById(R.id.license_plate);
        mVin = findViewById(R.id.vin);
        mInsurance = findViewById(R.id.insurance_policy);
        mNote = findViewById(R.id.note);
        mTankInitFull = findViewById(R.id.tank_init_full);
        mFuelType = findViewById(R.id.fuel_type);
        // voToWidget and widgetToVo map spinner positions to this enum by ordinal, so the list
        // order is relied on.
        mFuelType.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapter(this, CarFuelTypeE.getAllStrings(this)));
        List<String> units = new ArrayList<>();
        // One label per distance unit in enum order; DEFAULT uses a dedicated label instead of its
        // own text id.
        for (DistanceUnitE unit : DistanceUnitE.values()) {
            units.add(getString(DistanceUnitE.DEFAULT == unit ? R.string.distance_unit_default : unit.getTextId()));
        }
        mDistanceUnit = findViewById(R.id.distance_unit);
        mDistanceUnit.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapter(this, units));
        mPurchaseDate.setOnClickListener(v -> pickDate(mPurchaseDate));
        mSellDate.setOnClickListener(v -> pickDate(mSellDate));
        mPicture = findViewById(R.id.car_picture);
        mPicture.setActivity(this, "car", mFolderPermissionResult);

        MyCarDbAdapter db = new MyCarDbAdapter(this);
        try {
            db.openReadable();
            // In create mode no query is made.
            mCar = isCreateMode() ? null : CarDao.getCar(db, mRowId);
        } finally {
            db.close();
        }
        // Also covers an id that was not found: the screen falls back to create mode with petrol,
        // the default distance unit and a full initial tank.
        if (mCar == null) {
            mRowId = 0;
            mCar = new CarVO();
            mCar.setFuelType(CarFuelTypeE.PETROL_ONLY);
            mCar.setDistanceUnit(DistanceUnitE.DEFAULT);
            mCar.setTankInitFull(true);
        }
        voToWidget();
        addWidgetWatchers();
    }

    /**
     * Opens the picker on the field's current date when it parses, otherwise on today, and writes
     * the chosen day back in CarVO.DATE_TYPE format.
     */
    private void pickDate(final EditText field) {
        Calendar c = Calendar.getInstance();
        Date date = DateUtils.parseUserDate(field.getText().toString(), CarVO.DATE_TYPE);
        if (date != null) {
            c.setTime(date);
        }
        new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Only year, month and day are set on a fresh Calendar; the other fields keep the
            // current time.
            picked.set(year, month, day);
            field.setText(DateUtils.formatUserDate(picked.getTime(), CarVO.DATE_TYPE));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Text for an amount, or null when none is set, which leaves the field empty.
     */
    private static String cost(Amount amount) {
        return amount.isAmountSet() ? amount.getValuePosCurrencyUser() : null;
    }

    /**
     * Stores the field's text with setValuePosCurrency, reassigns the default rate from its
     * current value and resets the default-currency value to 0.
     */
    private static void cost(Amount amount, EditText field) {
        amount.setValuePosCurrency(field.getText().toString());
        amount.setRateDefault(amount.getRateDefault());
        amount.setValueDefCurrency(0d);
    }

    /**
     * Copies each mCar field into its widget; only the first stored picture is shown.
     */
    private void voToWidget() {
        mName.setText(mCar.getName());
        mMake.setText(mCar.getMake());
        mModel.setText(mCar.getModel());
        mYear.setText(mCar.getYear());
        mFuelType.setSelection(mCar.getFuelType().ordinal());
        mDistanceUnit.setSelection(mCar.getDistanceUnit().ordinal());
        mTankSize.setText(mCar.getTankSizeUser());
        mTankSize2.setText(mCar.getSecondaryTankSizeUser());
        mInitMileage.setText(mCar.getInitMileageUser());
        mTankInitFull.setChecked(mCar.isTankInitFull());
        mPurchaseDate.setText(mCar.getPurchaseDate());
        mPurchaseMileage.setText(mCar.getPurchaseInitMileageUser());
        mPrice.setText(cost(mCar.getPriceAmount()));
        mInitCost.setText(cost(mCar.getInitCostAmount()));
        mSellDate.setText(mCar.getSellDate());
        mSellPrice.setText(cost(mCar.getSellPriceAmount()));
        mPlate.setText(mCar.getLicensePlateNumber());
        mVin.setText(mCar.getVin());
        mInsurance.setText(mCar.getInsurancePolicy());
        mNote.setText(mCar.getNote());
        if (!mCar.getPictures().isEmpty()) {
            mPicture.voToWidget(mCar.getPictures().get(0), this);
        }
    }

    /**
     * Inverse of voToWidget. The name is trimmed, so surrounding spaces neither pass the empty
     * check nor count in the duplicate-name lookup.
     */
    private void widgetToVo() {
        mCar.setName(mName.getText().toString().trim());
        mCar.setMake(mMake.getText().toString());
        mCar.setModel(mModel.getText().toString());
        mCar.setYear(mYear.getText().toString());
        // Spinner positions index straight into values(), matching the adapter order set in
        // onCreate.
        mCar.setFuelType(CarFuelTypeE.values()[mFuelType.getSelectedItemPosition()]);
        mCar.setDistanceUnit(DistanceUnitE.values()[mDistanceUnit.getSelectedItemPosition()]);
        mCar.setTankSizeUser(mTankSize.getText().toString());
        mCar.setSecondaryTankSizeUser(mTankSize2.getText().toString());
        mCar.setInitMileageUser(mInitMileage.getText().toString());
        mCar.setTankInitFull(mTankInitFull.isChecked());
        mCar.setPurchaseDate(mPurchaseDate.getText().toString());
        mCar.setPurchaseInitMileageUser(mPurchaseMileage.getText().toString());
        cost(mCar.getPriceAmount(), mPrice);
        cost(mCar.getInitCostAmount(), mInitCost);
        mCar.setSellDate(mSellDate.getText().toString());
        cost(mCar.getSellPriceAmount(), mSellPrice);
        mCar.setLicensePlateNumber(mPlate.getText().toString());
        mCar.setVin(mVin.getText().toString());
        mCar.setInsurancePolicy(mInsurance.getText().toString());
        mCar.setNote(mNote.getText().toString());
        PictureImpl picture = new PictureImpl();
        // The picture list is rebuilt on each call: it is cleared, then holds at most the one
        // picture the view reports as set.
        mCar.getPictures().clear();
        if (mPicture.widgetToVo(picture, PictureTypeE.VEHICLE, mRowId)) {
            mCar.addPicture(picture);
        }
    }

    @Override
    protected void addWidgetWatchers() {
        for (EditText field : new EditText[]{mName, mMake, mModel, mYear, mTankSize, mTankSize2, mInitMileage,
                mPurchaseDate, mPurchaseMileage, mPrice, mInitCost, mSellDate, mSellPrice, mPlate, mVin, mInsurance,
                mNote}) {
            addWidgetWatcher(field);
        }
        addWidgetWatcher(mTankInitFull);
        addWidgetWatcher(mPicture);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK camera or selection results reach the picture view.
        if (RESULT_OK == resultCode && (MyCarsConstants.TAKE_PHOTO_CODE == requestCode || MyCarsConstants.action_select == requestCode)) {
            mPicture.onActivityResult(requestCode, data);
        }
    }

    @Override
    protected void onButtonOK() {
        // The form is copied into mCar first, so each check below sees the edited values.
        widgetToVo();
        if (StringUtils.isEmpty(mCar.getName())) {
            mName.setError(getString(R.string.car_name_required));
            return;
        }
        // A false result keeps the screen open without saving.
        if (!mCar.validate(this)) {
            return;
        }
        MyCarDbAdapter db = new MyCarDbAdapter(this);
        try {
            db.openWriteable();
            long sameName = CarDao.getCarIdByName(db, mCar.getName());
            // A name owned by another car is rejected, while the edited car's own id passes.
            // Example: editing car 4 named "A" finds id 4 and continues, but a new car (id 0)
            // named "A" finds 4 and stops.
            if (sameName > 0 && sameName != mRowId) {
                mName.setError(getString(R.string.error_duplicate_car, mCar.getName()));
                // Returning inside try still runs finally, so the database is closed.
                return;
            }
            if (isCreateMode()) {
                CarDao.createCar(db, mCar);
            } else {
                CarDao.updateCar(db, mCar);
            }
        } catch (InitMileageLowerThanFirstRefuelException e) {
            e.toast(this, mInitMileage);
            return;
        } finally {
            db.close();
        }
        // createCar cannot change mRowId, so isCreateMode still tells whether this was a new car.
        Toast.makeText(this, isCreateMode() ? R.string.created : R.string.updated, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onButtonDelete() {
        // The car is deleted only on yes.
        new AlertDialog.Builder(this).setTitle(R.string.are_you_sure)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    MyCarDbAdapter db = new MyCarDbAdapter(this);
                    try {
                        db.openWriteable();
                        CarDao.deleteCar(db, mRowId);
                    } finally {
                        db.close();
                    }
                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    finish();
                }).setNegativeButton(R.string.no, null).show();
    }
}
