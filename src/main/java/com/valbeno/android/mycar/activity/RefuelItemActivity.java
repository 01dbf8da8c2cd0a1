/*
 * Drives the screen that creates or edits one refuel record of a car. onCreate builds the widgets
 * and then loads one of three things: an existing refuel, a car named in the intent, or the
 * default car. After that it wires the cost fields, the refuel type, the date and the buttons.
 * Price, quantity and position-currency cost stay consistent through listeners that read
 * previousFields, which holds the two most recently edited of these fields, and recompute the one
 * not among them. On OK, createVOFromForm turns the form into a RefuelItemVO, which is inserted,
 * or updated only when it differs from the loaded refuel.
 */
package com.valbeno.android.mycar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valbeno.android.mycar.activity.app.CostEditManager;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.exception.DuplicateRefuelDateException;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.exception.OdometerHigherThanLastRefuelException;
import com.valbeno.android.mycar.activity.exception.OdometerLowerThanNextRefuelException;
import com.valbeno.android.mycar.activity.fragment.DateTimePickerDialogFragment;
import com.valbeno.android.mycar.activity.fragment.FuelSubtypeDialogFragment;
import com.valbeno.android.mycar.activity.fragment.OnDateTimeSetCallBack;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSeekBar;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.activity.helper.PaymentMethodHelper;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.application.ToastUtil;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.RefuelCompute;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeDisplayHelper;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.mycar.view.EditTextViewDoubleValue;
import com.valbeno.android.mycar.view.PictureGridView;
import com.valbeno.android.mycar.view.StatsStatisticsVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.CostHelper;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.NumberUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.SpinnerUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the fuel subtype and date-time callbacks, so dialog fragments can read and set the
 * subtype spinner and hand a picked date back to onDateSet.
 */
public class RefuelItemActivity extends MyCarsEditActivity implements FuelSubtypeDialogFragment.FuelSubtypeDialogCallBack,
        OnDateTimeSetCallBack {

    /**
     * Cost manager specialised for refuels. It adds the price and quantity widgets to the cost
     * field's linked fields and, when the position-currency cost changes, derives either the price
     * or the quantity from it.
     */
    private class RefuelCostEditManager extends CostEditManager {

        public RefuelCostEditManager(MyCarsEditActivity activity) {
            super(activity);
        }

        @Override
        public List<EditTextViewDoubleValue> getAllLinkedFields() {
            // The base list is extended with the price and quantity widgets, so the manager treats
            // all three numbers as one linked group.
            List<EditTextViewDoubleValue> res = super.getAllLinkedFields();
            res.add(mPriceTextValue);
            res.add(mQuantityTextValue);
            return res;
        }

        @Override
        protected EditTextViewDoubleValue.NumberChangeListener getOnCostPosCurrencyChange() {
            // Hands the base class a new OnRefuelCostPosCurrencyChange, so cost edits run the
            // activity's price and quantity recomputation.
            return RefuelItemActivity.this.getOnCostPosCurrencyChange();
        }

        @Override
        protected boolean isCostPositionCurrencyLocked() {
            // Locked once both price and quantity hold text; setCostPosCurrency then leaves both
            // untouched and only records the cost edit.
            return mPriceTextValue.isTextSet() && mQuantityTextValue.isTextSet();
        }

        @Override
        protected void manageForexCost(int currencyPosition) {
            super.manageForexCost(currencyPosition);
            // Refreshes the price unit label with the currency now selected in the cost unit
            // spinner, so the label follows a currency switch.
            mFuelPriceUnit.setText(RefuelItemActivity.this.getFuelType().getFuelPriceUnitText((String) mCostManager.getWidgetCostUnitPositionCurrency()
                    .getSelectedItem(), RefuelItemActivity.this));
        }

        @Override
        public void setCostPosCurrency() {
            super.setCostPosCurrency();

            // When not locked, the order of the last edits decides. If the price was edited most
            // recently, or the cost was and the price just before it, the quantity is derived from
            // cost and price. Otherwise the price is derived from cost and quantity.
            if (!isCostPositionCurrencyLocked()) {
                if (FieldType.FUEL_PRICE.equals(previousFields[0]) || (FieldType.COST_POSITION_CURRENCY.equals(previousFields[0])
                        && FieldType.FUEL_PRICE.equals(previousFields[1]))) {
                    RefuelItemActivity.this.setQuantity();
                } else {
                    RefuelItemActivity.this.setFuelPrice();
                }
            }
            // Inside this inner class the name resolves to the setFieldChanged inherited from
            // CostEditManager, not to the activity's method; it reports whether the cost field
            // holds text.
            setFieldChanged(FieldType.COST_POSITION_CURRENCY, this.mCostPositionCurrency.isTextSet());
        }
    }

    /**
     * Listener on the price field. Text-set changes go into previousFields; on a number change it
     * recomputes whichever of cost or quantity the user has not recently edited.
     */
    private class OnPriceChange implements EditTextViewDoubleValue.NumberChangeListener {

        @Override
        public void onFieldChanged(FieldType fieldType, boolean textSet) {
            setFieldChanged(fieldType, textSet);
        }

        @Override
        public void onNumberChange() {

            // Cost is recomputed when quantity was edited last, or price last with quantity before
            // it. For example, typing a quantity and then a price leaves previousFields as
            // [FUEL_PRICE, QUANTITY], so a new price gives a new cost. Otherwise the cost is among
            // the last two edits, and the quantity is derived from cost and price.
            if (FieldType.QUANTITY.equals(previousFields[0]) || (FieldType.FUEL_PRICE.equals(previousFields[0])
                    && FieldType.QUANTITY.equals(previousFields[1]))) {
                setCostPositionCurrency();
            } else {
                setQuantity();
            }
        }
    }

    /**
     * Mirror of OnPriceChange for the quantity field, with the roles of price and quantity
     * swapped.
     */
    private class OnQuantityChange implements EditTextViewDoubleValue.NumberChangeListener {

        @Override
        public void onFieldChanged(FieldType fieldType, boolean textSet) {
            setFieldChanged(fieldType, textSet);
        }

        @Override
        public void onNumberChange() {

            // With the price edited last, or quantity last and price before it, the cost is
            // recomputed from price and quantity. Otherwise the price is derived from cost and
            // quantity. Example: previousFields [COST_POSITION_CURRENCY, QUANTITY] and a quantity
            // change recompute the price.
            if (FieldType.FUEL_PRICE.equals(previousFields[0]) || (FieldType.QUANTITY.equals(previousFields[0])
                    && FieldType.FUEL_PRICE.equals(previousFields[1]))) {
                setCostPositionCurrency();
            } else {
                setFuelPrice();
            }
        }
    }

    /**
     * Listener installed on the cost field through RefuelCostEditManager. Text-set changes go both
     * to the activity's previousFields and to the cost manager's own tracking.
     */
    private class OnRefuelCostPosCurrencyChange implements EditTextViewDoubleValue.NumberChangeListener {

        @Override
        public void onFieldChanged(FieldType fieldType, boolean textSet) {
            setFieldChanged(fieldType, textSet);
            mCostManager.setFieldChanged(fieldType, textSet);
        }

        @Override
        public void onNumberChange() {

            // Quantity is derived when the price was edited last, or the cost last with the price
            // before it; otherwise the price is derived from cost and quantity.
            if (FieldType.FUEL_PRICE.equals(previousFields[0]) || (FieldType.COST_POSITION_CURRENCY.equals(previousFields[0])
                    && FieldType.FUEL_PRICE.equals(previousFields[1]))) {
                setQuantity();
            } else {
                setFuelPrice();
            }
            // Runs the manager's default-currency step after price or quantity is updated, as
            // setCostPositionCurrency also does at its end.
            mCostManager.setCostDefaultCurrency();
        }
    }

    /**
     * Intent extra keys that an external caller may pass to prefill a new refuel. loadRefuel
     * checks them, and parseExternalSourceAttributes applies them on top of the car defaults.
     */
    public static final String FUEL_PRICE = "fuel_price";

    public static final String FUEL_STATION = "fuel_station";

    public static final String FUEL_SUBTYPE = "fuel_subtype";

    public static final String FUEL_TYPE = "fuel_type";

    /**
     * Request codes for the list editors opened by the admin buttons; onActivityResult matches
     * them to rebuild the matching spinner.
     */
    private static final int DRIVING_STYLE_DIALOG_ID = 60007;

    private static final int FUEL_SUBTYPE_DIALOG_ID = 60005;

    /**
     * Steps passed to initCurrentCar to choose which defaults apply. The NEWREFUEL steps copy the
     * car's defaults. LOADREFUEL only rebuilds the subtype spinner, leaving the loaded values for
     * voToWidget. LOADREFUEL_CHANGE_CAR keeps the loaded values and reselects the subtype for the
     * new car.
     */
    private static final int INITCAR_LOADREFUEL = 4;

    private static final int INITCAR_LOADREFUEL_CHANGE_CAR = 5;

    private static final int INITCAR_NEWREFUEL_CHANGE_CAR = 3;

    private static final int INITCAR_NEWREFUEL_INIT = 1;

    private static final int INITCAR_NEWREFUEL_INIT_WIDGET = 2;

    private static final int INITCAR_RESTORE_STATE = 6;

    private static final int ROAD_TYPE_DIALOG_ID = 60006;

    private static final String TAG = "RefuelItemActivity";

    /**
     * Refuel dates are handled with date and time, both for the "now" default of a new refuel and
     * for dates picked in the dialog.
     */
    private static final DateType REFUEL_DATE_TYPE = DateType.DATETIME;

    private ImageButton mAdminDrivingStyle;

    private ImageButton mAdminFuelSubType;

    private ImageButton mAdminPaymentMethod;

    private ImageButton mAdminRoadType;

    private EditText mAvgSpeed;

    private CarSpinnerHelper mCarSpinnerHelper;

    private EditText mComputerEfficiency;

    private TextView mComputerEfficiencyUnit;

    /**
     * Shared database adapter. Each user opens it before its work and closes it in a finally
     * block, so it is normally closed between operations. initCurrentCar checks isOpen so it can
     * run inside onCreate's open block without closing it early.
     */
    private final MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);

    private TextView mDate;

    private EditText mDistance;

    private TextView mDistanceUnit;

    private MyCarsSpinner mDrivingStyleSpinner;

    private ToggleButton mFuelExtraQuantityBeforeButton;

    private MyCarsSeekBar mFuelGauge;

    /**
     * Last progress reported by the gauge listener, 0 to 100; displayGaugeValueText shows it as
     * the percentage.
     */
    private int mFuelGaugePercent;

    private TextView mFuelPrice2Label;

    private TableRow mFuelPrice2Row;

    private TextView mFuelPrice2Unit;

    private TextView mFuelPriceUnit;

    private TextView mFuelQuantity2Label;

    private TableRow mFuelQuantity2Row;

    private TextView mFuelQuantity2Unit;

    private TextView mFuelQuantityExtraInfoGaugeValue;

    private TableRow mFuelQuantityExtraInfoRowGauge;

    private TableRow mFuelQuantityExtraInfoRowGaugeSeekbar;

    private TextView mFuelQuantityUnit;

    private AutoCompleteTextView mFuelStation;

    private MyCarsSpinner mFuelSubtypeSpinner;

    private EditText mNote;

    private MyCarsSpinner mPaymentMethodSpinner;

    private PictureGridView mPictureGridView;

    private EditText mPrice2;

    private EditTextViewDoubleValue mPriceTextValue;

    private EditText mQuantity2;

    private EditTextViewDoubleValue mQuantityTextValue;

    private MyCarsSpinner mRefuelFuelTypeSpinner;

    private MyCarsSpinner mRefuelTypeSpinner;

    private MyCarsSpinner mRoadTypeSpinner;

    private CheckBox mUseAC;

    private CheckBox mUseTrailer;

    /**
     * Preference values read throughout setup: odometer digit cuts, auto decimal digits, price
     * pattern and speed unit.
     */
    private final PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();

    /**
     * The two most recently edited of price, quantity and cost, newest first; a null slot means
     * fewer tracked edits. The listeners derive the third field from this array, and state saving
     * stores it by enum name.
     */
    private final FieldType[] previousFields = new FieldType[2];

    /**
     * Refuel being edited, or null for a new one. Non-null means update mode unless mCarChanged is
     * set, and it also gates odometer prefill, price prefill and the date default.
     */
    private RefuelItemVO mOldRefuelVO = null;

    private DistanceUnitE mDistanceUnitE = DistanceUnitE.DEFAULT;

    private CarVO mCurrentCar = null;

    /**
     * True when the distance field holds an odometer reading rather than a trip distance. It
     * starts from preferences and flips only after a successful conversion in manageDistanceMode.
     */
    private boolean mIsOdomerMode = false;

    /**
     * Set by the distance focus listener and saved with the state; onCreate skips showing the
     * keyboard when it is true.
     */
    private boolean mDistanceChanged = false;

    /**
     * True when an existing refuel has been moved to another car in the spinner. isCreateMode then
     * returns true, and onButtonOK inserts a new row and deletes the original one.
     */
    private boolean mCarChanged = false;

    private CostEditManager mCostManager;

    /**
     * Set when the intent chose the fuel type, so that initRefuelFuelType keeps that bi-fuel
     * selection instead of recomputing it from the loaded refuel.
     */
    private boolean externalFuelTypeInit = false;

    /**
     * Count of trailing digits removed from the last price when prefilling a new refuel. It stays
     * -1 until initCurrentCar reads the preference for a new refuel, and a negative value disables
     * the prefill.
     */
    private int mNewPriceDigitsCut = -1;

    /**
     * Converts the form's odometer reading into a trip distance through RefuelDao, with the loaded
     * refuel passed along. update decides whether the result is written back to the field.
     * onButtonOK passes false, so the screen keeps the odometer value while the converted VO is
     * saved.
     */
    private void convertOdometerToTrip(RefuelItemShortVO newRefuel, boolean update) throws MyCarsException {
        try {
            mDbHelper.openReadable();

            RefuelDao.convertOdometerToTrip(mDbHelper, newRefuel, mOldRefuelVO);
            // Show the converted distance
            if (update) {
                mDistance.setText(newRefuel.getDistanceUser());
            }
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * Reverse conversion, used when the label switches to odometer mode; the converted value is
     * always written back to the distance field.
     */
    private void convertTripToOdometer(RefuelItemShortVO newRefuel) throws MyCarsException {
        try {
            mDbHelper.openReadable();

            RefuelDao.convertTripToOdometer(mDbHelper, newRefuel, mOldRefuelVO);
            // Show the converted distance
            mDistance.setText(newRefuel.getDistanceUser());
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * Builds a RefuelItemVO snapshot from the widgets. It is used for saving, for distance
     * conversion, for external prefill and for saved state, so each of these sees exactly what the
     * form shows.
     */
    private RefuelItemVO createVOFromForm() throws MyCarsException {
        final RefuelItemVO newRefuel = new RefuelItemVO();

        newRefuel.setCarDistanceUnit(mDistanceUnitE);
        // Copying the id and remote key from the loaded refuel makes the snapshot refer to the
        // same stored row, which updateItem relies on.
        if (mOldRefuelVO != null) {
            newRefuel.setId(mOldRefuelVO.getId());
        }
        if (mOldRefuelVO != null) {
            newRefuel.setRemoteKey(mOldRefuelVO.getRemoteKey());
        }
        newRefuel.setRefuelDateUser(mDate.getText().toString());
        newRefuel.setPrice(mPriceTextValue.getCurrentValue());
        newRefuel.setPrice2(mPrice2.getText().toString());
        newRefuel.setQuantityUser(mQuantityTextValue.getCurrentValue());
        newRefuel.setQuantity2User(mQuantity2.getText().toString());
        newRefuel.setDistanceUser(mDistance.getText().toString());
        newRefuel.setAvgSpeedUser(mAvgSpeed.getText().toString());
        newRefuel.setComputerFuelEfficiencyUser(mComputerEfficiency.getText().toString());

        newRefuel.setNote(mNote.getText().toString());

        newRefuel.setUseAC(mUseAC.isChecked());
        newRefuel.setUseTrailer(mUseTrailer.isChecked());

        newRefuel.setCarName(mCarSpinnerHelper.getSelectedCarName());
        newRefuel.setFuelStation(mFuelStation.getText().toString());

        if (mRefuelTypeSpinner != null) {
            final RefuelTypeE refuelType = getRefuelType();
            newRefuel.setRefuelType(refuelType);
            // Gauge progress is stored as a fraction: progress 25 gives 0.25. For refuel types
            // without extra quantity the value is left unset.
            if (refuelType.isWithExtraQuantity()) {
                newRefuel.setPartialQuantityExtraInfoDb(mFuelGauge.getSeekBar().getProgress() / 100.0D);
            }
        }

        if (mFuelSubtypeSpinner != null) {
            newRefuel.setFuelSubtype(getFuelSubtype());
        }
        // getFuelType can create a default car through CarDao when none is loaded yet.
        newRefuel.setFuelType(getFuelType());

        newRefuel.setDrivingStyle(SpinnerUtils.getSpinnerSelectedItem(mDrivingStyleSpinner));
        newRefuel.setRoadType(SpinnerUtils.getSpinnerSelectedItem(mRoadTypeSpinner));
        newRefuel.setPaymentMethod(SpinnerUtils.getSpinnerSelectedItem(mPaymentMethodSpinner));

        // The cost manager writes its currency amounts into the VO's cost amount object.
        mCostManager.fillVoFromForm(newRefuel.getCostAmount());

        // Pictures
        PictureHelper.widgetToVo(newRefuel, mPictureGridView);

        return newRefuel;
    }

    /**
     * Asks for confirmation first. Only "yes" with a loaded refuel logs the event and deletes it;
     * "no" closes the dialog with no effect.
     */
    private void deleteRefuel() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_sure);

        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            if (mOldRefuelVO != null) {
                MyCarTracker.getInstance().trackEventAdmin("Delete", "Refuel", 1);
                deleteRefuel(mOldRefuelVO.getId());
            }
        });
        builder.setNegativeButton(R.string.no, null);

        builder.show();
    }

    /**
     * Uses a local adapter that shadows the field. It deletes the row, finishes the screen, closes
     * the adapter and shows a toast. onButtonOK also calls it to drop the original row after a
     * refuel is moved to another car.
     */
    private void deleteRefuel(long refuelId) {
        final MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);
        mDbHelper.openWriteable();
        try {
            RefuelDao.deleteRefuel(mDbHelper, refuelId, true);
            finish();
        } finally {
            mDbHelper.close();
        }
        Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a toast from the message. Only when the refuel has a positive efficiency does it add
     * the value and the overall and last-three-months averages, all followed by the fuel's
     * efficiency unit.
     */
    private void displayFuelEfficiencyToast(RefuelItemVO newRefuel, int messageId) {
        try {
            mDbHelper.openReadable();

            final String fuelEfficiencyUnit = newRefuel.getFuelType().getFuelEfficiencyUnitText(this,
                    newRefuel.getCarDistanceUnit());
            final StatsStatisticsVO stats = RefuelDao.getFuelEfficiencyStats(mDbHelper, newRefuel);

            final StringBuilder sb = new StringBuilder(getString(messageId));
            if (newRefuel.getFuelEfficiencyUserNumber() > 0) {
                sb.append("\n\n").append(newRefuel.getFuelEfficiencyUser()).append(" ").append(fuelEfficiencyUnit);

                sb.append("\n\n").append(getString(R.string.avg)).append("=").append(stats.getAvg()).append(" ")
                        .append(fuelEfficiencyUnit);
                sb.append("\n").append(getString(R.string.last3Months)).append("=").append(stats.getAvgLast3M()).append(" ")
                        .append(fuelEfficiencyUnit);
            }
            ToastUtil.showCustomToast(this, sb.toString(), getLayoutResourceId());

        } finally {
            mDbHelper.close();
        }
    }

    /**
     * Shows the partial quantity implied by the gauge: tank size times progress over 100, followed
     * by the unit and the stored percent. Example: a 50-unit tank at progress 40 gives 20 and
     * "(40%)". The secondary tank and fuel are used when the bi-fuel selector has an adapter and
     * is past its first entry.
     */
    private void displayGaugeValueText() {
        final StringBuilder sb = new StringBuilder();
        FuelTypeE fuelType = null;
        if (mRefuelFuelTypeSpinner.getAdapter() != null && mRefuelFuelTypeSpinner.getSelectedItemPosition() > 0) {
            sb.append(ConverterUtils.formatUserQuantity(
                    mCurrentCar.getSecondaryTankSizeUserNumber() * mFuelGauge.getSeekBar().getProgress() / 100.0, true));
            sb.append(" ");
            fuelType = mCurrentCar.getFuelType().getSecondaryFuelTypeE();
        } else {
            sb.append(ConverterUtils.formatUserQuantity(mCurrentCar.getTankSizeUserNumber() * mFuelGauge.getSeekBar().getProgress()
                    / 100.0, true));
            sb.append(" ");
            fuelType = mCurrentCar.getFuelType().getPrimaryFuelTypeE();
        }

        sb.append(getString(fuelType.getQuantityUnitTextId())).append(" (").append(mFuelGaugePercent).append("%)");

        mFuelQuantityExtraInfoGaugeValue.setText(sb.toString());
    }

    /**
     * Fuel category of the current car, falling back to PETROL_ONLY when no car or no fuel type is
     * known.
     */
    private CarFuelTypeE getCarFuelType() {
        CarFuelTypeE result = CarFuelTypeE.PETROL_ONLY;

        // Set default Fuel type
        if (mCurrentCar != null && mCurrentCar.getFuelType() != null) {
            result = mCurrentCar.getFuelType();
        }

        if (result == null) {
            result = CarFuelTypeE.PETROL_ONLY;
        }

        return result;
    }

    /**
     * Fuel being refueled: the secondary type for a bi-fuel car whose selector is off position 0,
     * otherwise the primary type. With no car loaded, it first asks CarDao for a default car, so
     * this getter can reach the database.
     */
    private FuelTypeE getFuelType() {
        FuelTypeE result = FuelTypeE.PETROL;

        // Set default Fuel type
        if (mCurrentCar == null) {
            mCurrentCar = CarDao.createDefaultCar(mDbHelper);
        }
        if (mCurrentCar != null) {
            // The short-circuit means the selector is read only for bi-fuel cars; other cars have
            // their selector adapter removed.
            if (mCurrentCar.getFuelType().isBiFuel() && mRefuelFuelTypeSpinner.getSelectedItemPosition() != 0) {
                result = mCurrentCar.getFuelType().getSecondaryFuelTypeE();
            } else {
                result = mCurrentCar.getFuelType().getPrimaryFuelTypeE();
            }
        }

        return result;
    }

    private EditTextViewDoubleValue.NumberChangeListener getOnCostPosCurrencyChange() {
        return new OnRefuelCostPosCurrencyChange();
    }

    /**
     * Maps the spinner position, a before-refuel flag and the car to a type. The flag is the
     * inverse of the toggle, which matches voToWidget checking the toggle when the type is not
     * before-refuel.
     */
    private RefuelTypeE getRefuelType() {
        return RefuelTypeDisplayHelper.getRefuelTypeByDisplay(mRefuelTypeSpinner.getSelectedItemPosition(),
                !mFuelExtraQuantityBeforeButton.isChecked(), mCurrentCar);
    }

    /**
     * Display strings for the current car's refuel types, resolved from resource ids; a null id
     * list yields an empty list.
     */
    private List<String> getRefuelTypesDisplayText() {

        final List<String> res = new ArrayList<>();
        List<Integer> allIds = RefuelTypeDisplayHelper.getDisplayIds(mCurrentCar);
        if (allIds != null) {
            for (Integer id : allIds) {
                res.add(getString(id));
            }
        }

        return res;
    }

    /**
     * Admin buttons open editors for subtypes, road types and driving styles, each with its own
     * request code, so onActivityResult can reload the right spinner when the editor returns.
     */
    private void initAdminLinks() {
        mAdminFuelSubType.setOnClickListener(view -> startActivityForResult(new Intent(RefuelItemActivity.this,
                FuelSubTypeListActivity.class), FUEL_SUBTYPE_DIALOG_ID));
        mAdminRoadType.setOnClickListener(
                view -> EnumListActivity.startActivityForResult(RefuelItemActivity.this, mDate,
                        EnumListActivity.ListEnumType.ROAD_TYPE, ROAD_TYPE_DIALOG_ID));
        mAdminDrivingStyle.setOnClickListener(view -> EnumListActivity.startActivityForResult(RefuelItemActivity.this, mDate,
                        EnumListActivity.ListEnumType.DRIVING_STYLE, DRIVING_STYLE_DIALOG_ID));
    }

    /**
     * Fills the fuel station autocomplete with the stored station names and makes its row visible.
     */
    private void initAdvancedParameters() {

        try {
            mDbHelper.openReadable();

            View fuelStationRowLayout = findViewById(R.id.fuel_station_row);

            // Auto complete for Fuel stations
            final String[] stationNames = mDbHelper.getAllFuelStations();
            final int layoutId = AndroidAPIManagerFactory.getAPIManager().getDropDownViewResource();

            // Subclassed only to apply the platform-specific text colour to each suggestion row.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, layoutId, stationNames) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final TextView view = (TextView) super.getView(position, convertView, parent);
                    AndroidAPIManagerFactory.getAPIManager().setTextColorOnSimpleListItemSingleChoice(view);
                    return view;
                }
            };
            mFuelStation.setAdapter(adapter);
            mFuelStation.setThreshold(0);

            AndroidAPIManagerFactory.getAPIManager().setAutoCompleteTextColor(this, mFuelStation);

            fuelStationRowLayout.setVisibility(View.VISIBLE);

        } finally {
            mDbHelper.close();
        }
    }

    /**
     * manageDistanceMode labels and wires the distance toggle. Toggling the extra-quantity button
     * reruns manageRefuelType, because getRefuelType reads that button. onCreate only logs a
     * MyCarsException from here.
     */
    private void initButtons() throws MyCarsException {
        manageDistanceMode();

        mFuelExtraQuantityBeforeButton.setOnClickListener(view -> manageRefuelType());

        initAdminLinks();
    }

    /**
     * Reacts only when the selected name differs from mCurrentCar, so selection events for the car
     * already loaded do nothing.
     */
    private void initCarSpinner() {
        this.mCarSpinnerHelper.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mCurrentCar == null || mCurrentCar.getName() == null ||
                        !mCurrentCar.getName().equals(mCarSpinnerHelper.getSelectedCarName())) {
                    // Only an existing refuel whose stored car name differs from the chosen one
                    // counts as moved; picking its original car again clears the flag.
                    mCarChanged = mOldRefuelVO != null && !mCarSpinnerHelper.getSelectedCarName().equals(mOldRefuelVO.getCarName());
                    initCurrentCar(mCarSpinnerHelper.getSelectedCarName(), mOldRefuelVO == null ?
                            INITCAR_NEWREFUEL_CHANGE_CAR : INITCAR_LOADREFUEL_CHANGE_CAR);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Wires the price, quantity and cost triangle. onCreate calls it after loading, and
     * onRestoreInstanceState calls it after resetCostLinks.
     */
    private void initCostStuff() {
        mFuelPriceUnit.setText(getFuelType().getFuelPriceUnitText(this));
        Amount amount = null;

        if (this.mOldRefuelVO != null) {
            // A loaded refuel seeds quantity, price and cost from its stored values; for a new
            // refuel the manager gets a null amount.
            mQuantityTextValue.initWithRefuel(mOldRefuelVO);
            mPriceTextValue.initWithRefuel(mOldRefuelVO);
            amount = this.mOldRefuelVO.getCostAmount();
        }

        mCostManager.initCostStuff(amount);

        // Each of the three fields is linked to the other two. Price and quantity get listeners
        // here; the cost listener comes from RefuelCostEditManager.
        mQuantityTextValue.addOnNumberChangeListener(new OnQuantityChange());
        mQuantityTextValue.addLinkedField(this.mPriceTextValue);
        mQuantityTextValue.addLinkedField(mCostManager.getWidgetCostPositionCurrency());

        mCostManager.getWidgetCostPositionCurrency().addLinkedField(mQuantityTextValue);
        mCostManager.getWidgetCostPositionCurrency().addLinkedField(this.mPriceTextValue);

        mPriceTextValue.addOnNumberChangeListener(new OnPriceChange());
        mPriceTextValue.addLinkedField(mQuantityTextValue);
        mPriceTextValue.addLinkedField(mCostManager.getWidgetCostPositionCurrency());

        // The starting order [QUANTITY, FUEL_PRICE] makes cost the derived field: with only this
        // order, a price or quantity change recomputes the cost.
        previousFields[0] = FieldType.QUANTITY;
        previousFields[1] = FieldType.FUEL_PRICE;
    }

    /**
     * Resolves the car by name, otherwise through the car spinner helper, otherwise the default
     * car, then applies what initStep asks for. It opens mDbHelper only when it was closed and
     * closes only what it opened.
     */
    private void initCurrentCar(String carName, int initStep) {
        boolean dbOpened = mDbHelper.isOpen();
        try {
            if (!dbOpened) {
                mDbHelper.openReadable();
            }

            final CarVO oldCar = mCurrentCar;
            // Set default car
            mCurrentCar = StringUtils.isNotEmpty(carName) ? CarDao.getCarByName(mDbHelper, carName) :
                    mCarSpinnerHelper.getCurrentCarVO(mDbHelper);
            if (mCurrentCar == null) {
                mCurrentCar = CarDao.getDefaultCar(mDbHelper);
            }
            if (mCurrentCar != null) {
                mDistanceUnitE = mCurrentCar.getDistanceUnit();
                carName = mCurrentCar.getName();
            }
            mDistanceUnit.setText(mDistanceUnitE.getTextId());

            // The refuel type list depends on the car, so it is rebuilt only when a different car
            // object is loaded.
            if (mCurrentCar != null && !mCurrentCar.equals(oldCar)) {
                refreshRefuelTypeList();
            }

            // A new refuel in odometer mode starts with the car's total mileage, with the
            // preferred number of trailing digits removed.
            if (mIsOdomerMode && (mOldRefuelVO == null)) {
                String currentOdometer = mDbHelper.getRefuelsTotalMileage(carName, false);

                currentOdometer = NumberUtils.removeTrailingDigits(currentOdometer,
                        prefsHolder.getNewRefuelOdometerDigitsCutCount(), true);

                mDistance.setText(currentOdometer);
            }

            initRefuelFuelType();

            // New-refuel steps copy the car's defaults. Loading an existing refuel only rebuilds
            // the subtype spinner for the car, and voToWidget fills the rest.
            if (initStep == INITCAR_NEWREFUEL_INIT_WIDGET || initStep == INITCAR_NEWREFUEL_CHANGE_CAR ||
                    initStep == INITCAR_NEWREFUEL_INIT) {
                useCarDefaultValues(mCurrentCar);
            } else if (initStep == INITCAR_LOADREFUEL) {
                initFuelSubTypeSpinner(this.mCurrentCar.getFuelSubtype());
            }

            if (this.mCurrentCar != null) {
                if (initStep == INITCAR_NEWREFUEL_INIT_WIDGET || initStep == INITCAR_NEWREFUEL_INIT
                        || initStep == INITCAR_NEWREFUEL_CHANGE_CAR || initStep == INITCAR_LOADREFUEL_CHANGE_CAR) {
                    // When a loaded refuel moves to a car with another fuel category, or no car
                    // was loaded before, the subtype list is rebuilt for the new fuel before the
                    // car's subtype is selected.
                    if (initStep == INITCAR_LOADREFUEL_CHANGE_CAR
                            && (oldCar == null || !oldCar.getFuelType().equals(mCurrentCar.getFuelType()))) {
                        initFuelSubTypeSpinner(mCurrentCar.getFuelSubtype());
                    }
                    setFuelSubtype(this.mCurrentCar.getFuelSubtype());
                    // On the first call for a new refuel, mNewPriceDigitsCut is still -1 at this
                    // point, so the price prefill happens in the updateFuelTypeLabels call at the
                    // end.
                    updateLastPrimaryFuelPrice();
                }

                // Set date
                if (this.mOldRefuelVO == null) {
                    mNewPriceDigitsCut = PreferencesHelper.getInstance().getHolder()
                            .getNewPriceDigitsCutCount();
                    if (carName != null) {
                        mCarSpinnerHelper.setCarName(mCurrentCar.getName());
                    }
                    mDate.setText(DateUtils.getNow(REFUEL_DATE_TYPE));
                    mCostManager.onDateSet(new Date(), 0);
                    mCostManager.initDefaultValues(new Date());

                    // Pictures
                    mPictureGridView.initNewPic(PictureTypeE.REFUEL);

                }
            }

            // The subtype is reset only for new refuels, so a loaded refuel keeps its stored
            // subtype.
            updateFuelTypeLabels(mOldRefuelVO == null);

        } finally {
            if (!dbOpened) {
                mDbHelper.close();
            }
        }
    }

    /**
     * Tapping the date opens a date-time picker seeded with the shown text; the chosen value comes
     * back through onDateSet.
     */
    private void initDate() {
        this.mDate.setOnClickListener(
                view -> DateTimePickerDialogFragment.newInstance(mDate.getText().toString())
                        .show(RefuelItemActivity.this.getSupportFragmentManager(),
                                "dateTimeDialog"));
    }

    /**
     * Rebuilds the driving style spinner with an empty first entry and selects defaultDriving by
     * name.
     */
    private void initDrivingStyle(String defaultDriving) {
        final ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
                EnumDao.getEnumsStringWithEmptyValue(this, "DrivingStyle"));
        mDrivingStyleSpinner.setAdapter(adapter);
        SpinnerUtils.setSpinnerPosition(this, defaultDriving, mDrivingStyleSpinner, "DrivingStyle");
    }

    /**
     * Uses its own adapter instance, so it works whether mDbHelper is open or not. It lists the
     * subtypes of the currently selected fuel type plus an empty entry, then selects fuelSubtype.
     */
    private void initFuelSubTypeSpinner(String fuelSubtype) {
        MyCarDbAdapter db = new MyCarDbAdapter(this);
        try {
            db.openWriteable();

            final ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
                    EnumDao.getAllFuelSubtypesWithEmptyString(db, getFuelType()));
            mFuelSubtypeSpinner.setAdapter(adapter);

            SpinnerUtils.setSpinnerPosition(this, fuelSubtype, mFuelSubtypeSpinner,
                    "FuelSubtype", Integer.toString(getFuelType().getValueForFuelSubType()));

        } finally {
            db.close();
        }
    }

    /**
     * Shows the fuel selector only for bi-fuel cars: position 0 is the primary fuel and position 1
     * the secondary.
     */
    private void initRefuelFuelType() {
        final View refuelFuelTypeRowLayout = findViewById(R.id.refuel_fuel_type_row);

        final int position;
        if (isBilFuelCar()) {
            refuelFuelTypeRowLayout.setVisibility(View.VISIBLE);

            // Fuel type choices of a bi-fuel car
            final List<CharSequence> refuelFuelTypeText = new ArrayList<>(2);
            refuelFuelTypeText.add(getString(mCurrentCar.getFuelType().getPrimaryFuelTypeE().getTextId()));
            refuelFuelTypeText.add(getString(mCurrentCar.getFuelType().getSecondaryFuelTypeE().getTextId()));

            final ArrayAdapter<CharSequence> refuelFuelTypeAdapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
                    refuelFuelTypeText);
            mRefuelFuelTypeSpinner.setAdapter(refuelFuelTypeAdapter);

            // Changing the fuel choice rebuilds the subtype list, updates the labels and the
            // subtype, and refreshes the gauge text, since the tank size depends on the fuel.
            mRefuelFuelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    initFuelSubTypeSpinner(null);
                    updateFuelTypeLabels(true);
                    displayGaugeValueText();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });

            // Unless the intent chose the fuel, a loaded refuel whose fuel differs from the car's
            // primary fuel starts on the secondary entry, and every other case starts on the
            // primary.
            if (!externalFuelTypeInit) {
                if (mOldRefuelVO != null &&
                        !mCurrentCar.getFuelType().getPrimaryFuelTypeE().equals(mOldRefuelVO.getFuelType())) {
                    position = 1;
                } else {
                    position = 0;
                }
                mRefuelFuelTypeSpinner.setSelection(position);
            }
        } else {
            // With no adapter, isPrimaryFuelType reports the primary fuel and the gauge text uses
            // the main tank.
            refuelFuelTypeRowLayout.setVisibility(View.GONE);
            mRefuelFuelTypeSpinner.setAdapter(null);
            mRefuelFuelTypeSpinner.setOnItemSelectedListener(null);
        }
    }

    /**
     * Sets the gauge rows for the current type. Each later selection updates them again and
     * disables price and quantity input for MISSED_FULL.
     */
    private void initRefuelType() {
        manageRefuelType();
        mRefuelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RefuelTypeE newType = RefuelItemActivity.this.manageRefuelType();
                boolean isMissedFull = RefuelTypeE.MISSED_FULL.equals(newType);
                if (isMissedFull) {
                    mQuantityTextValue.getEditText().setEnabled(false);
                } else {
                    mQuantityTextValue.getEditText().setEnabled(true);
                }
                mPriceTextValue.getEditText().setEnabled(!isMissedFull);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    private void initRoadTypes(String defaultRoad) {
        final ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
                EnumDao.getEnumsStringWithEmptyValue(this, "RoadType"));
        mRoadTypeSpinner.setAdapter(adapter);

        SpinnerUtils.setSpinnerPosition(this, defaultRoad, mRoadTypeSpinner, "RoadType");
    }

    /**
     * Finds the views and applies their static options. mCostManager must already exist, because
     * its widgets are initialised first.
     */
    private void initWidgetsStatics() {
        mCostManager.initWidgets();

        mDate = (TextView) findViewById(R.id.date);

        this.mDistance = (EditText) findViewById(R.id.distance);
        addDecimalNumberField(mDistance);
        // For an existing refuel in odometer mode, any focus change while the field still shows
        // the loaded distance sets the flag. Gaining focus moves the cursor to the end of the
        // text.
        this.mDistance.setOnFocusChangeListener((view, hasFocus) -> {
            if (mOldRefuelVO != null && mIsOdomerMode) {
                if (mOldRefuelVO.getDistanceUser().equals(mDistance.getText().toString())) {
                    mDistanceChanged = true;
                }
            }
            if (hasFocus) {
                mDistance.setSelection(mDistance.getText().length());
            }
        });

        this.mDistanceUnit = (TextView) findViewById(R.id.distance_unit);

        this.mFuelQuantityUnit = (TextView) findViewById(R.id.fuel_quantity_unit);

        this.mFuelPriceUnit = (TextView) findViewById(R.id.fuel_price_unit);

        mCarSpinnerHelper = new CarSpinnerHelper(this, false);
        mCarSpinnerHelper.setSpinner((Spinner) findViewById(R.id.car));

        mFuelStation = (AutoCompleteTextView) findViewById(R.id.fuel_station_autocomplete);
        this.mRefuelTypeSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.type));
        this.mNote = (EditText) findViewById(R.id.fuel_note);

        this.mFuelQuantity2Row = (TableRow) findViewById(R.id.fuel_quantity_2_row);

        this.mFuelPrice2Row = (TableRow) findViewById(R.id.fuel_price_2_row);

        this.mFuelGauge = new MyCarsSeekBar((SeekBar) findViewById(R.id.fuel_quantity_extra_info_unit_gauge));

        this.mFuelQuantityExtraInfoGaugeValue = (TextView) findViewById(R.id.fuel_quantity_extra_info_label_gauge_value);

        this.mFuelQuantity2Unit = (TextView) findViewById(R.id.fuel_quantity_2_unit);

        this.mFuelQuantity2Label = (TextView) findViewById(R.id.fuel_quantity_2_label);

        this.mFuelExtraQuantityBeforeButton = (ToggleButton) findViewById(R.id.fuel_quantity_extra_info_button);

        this.mFuelPrice2Unit = (TextView) findViewById(R.id.fuel_price_2_unit);

        this.mFuelPrice2Label = (TextView) findViewById(R.id.fuel_price_2_label);

        final EditText fuelQuantityEditText = (EditText) findViewById(R.id.quantity);
        this.mQuantityTextValue = new EditTextViewDoubleValue(fuelQuantityEditText, FieldType.QUANTITY, this);
        this.mQuantityTextValue.setAutoDecimalDigit(prefsHolder.getFuelQuantityAutoDecimalDigits());

        final EditText priceEditText = (EditText) findViewById(R.id.price);
        this.mPriceTextValue = new EditTextViewDoubleValue(priceEditText, FieldType.FUEL_PRICE, this);
        if (!this.prefsHolder.getFuelPricePattern().equals("0")) {
            // "0" keeps the default pattern
            this.mPriceTextValue.setNumberPattern(this.prefsHolder.getFuelPricePattern());
        }
        // A negative digits-cut preference disables the price prefill, and only then does the
        // price field get automatic decimal digits.
        if (prefsHolder.getNewPriceDigitsCutCount() < 0) {
            this.mPriceTextValue.setAutoDecimalDigit(prefsHolder.getFuelPriceAutoDecimalDigits());
        }
        mCostManager.getWidgetCostPositionCurrency().setAutoDecimalDigit(prefsHolder.getFuelCostAutoDecimalDigits());

        mQuantity2 = (EditText) findViewById(R.id.fuel_quantity_2);
        addDecimalNumberField(mQuantity2);

        mPrice2 = (EditText) findViewById(R.id.fuel_price_2);
        addDecimalNumberField(mPrice2);

        mAvgSpeed = (EditText) findViewById(R.id.average_speed);
        addDecimalNumberField(mAvgSpeed);

        final TextView speedUnit = (TextView) findViewById(R.id.average_speed_unit);
        speedUnit.setText(prefsHolder.getSpeedUnitText());

        this.mUseAC = (CheckBox) findViewById(R.id.air_conditional);
        this.mUseTrailer = (CheckBox) findViewById(R.id.trailer);

        this.mFuelQuantityExtraInfoRowGauge =
                (TableRow) findViewById(R.id.fuel_quantity_extra_info_row_gauge);

        this.mFuelQuantityExtraInfoRowGaugeSeekbar =
                (TableRow) findViewById(R.id.fuel_quantity_extra_info_row_gauge_seekbar);

        this.mRefuelFuelTypeSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.refuel_fuel_type));

        this.mAdminDrivingStyle = (ImageButton) findViewById(R.id.admin_driving_style);
        this.mAdminRoadType = (ImageButton) findViewById(R.id.admin_road_type);
        this.mAdminPaymentMethod = (ImageButton) findViewById(R.id.admin_payment_method);

        this.mDrivingStyleSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.driving_style));
        this.mRoadTypeSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.road_type));
        this.mFuelSubtypeSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.fuel_subtype));
        this.mAdminFuelSubType = (ImageButton) findViewById(R.id.admin_fuel_subtype);
        this.mPaymentMethodSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.payment_method));
        this.mComputerEfficiency = (EditText) findViewById(R.id.computer_average_efficiency);
        addDecimalNumberField(mComputerEfficiency);
        this.mComputerEfficiencyUnit = (TextView) findViewById(R.id.computer_average_efficiency_unit);

        // Picture
        mPictureGridView = (PictureGridView) findViewById(R.id.pictures_grid);
        // The picture grid files pictures under "refuel" and is given the base class's folder
        // permission result.
        mPictureGridView.setActivity(this, "refuel", mFolderPermissionResult);
    }

    /**
     * Inserts through RefuelDao and passes the odometer mode. The odometer-order and
     * duplicate-date exceptions propagate to onButtonOK after the adapter is closed.
     */
    private void insertItem(RefuelItemVO newRefuel) throws OdometerHigherThanLastRefuelException,
            OdometerLowerThanNextRefuelException, DuplicateRefuelDateException {

        mDbHelper.openWriteable();
        try {
            RefuelDao.createRefuel(mDbHelper, newRefuel, mIsOdomerMode);
        } finally {
            mDbHelper.close();
        }

    }

    private boolean isBilFuelCar() {
        return mCurrentCar != null && mCurrentCar.getFuelType().isBiFuel();
    }

    /**
     * True when the selector has no adapter (a car that is not bi-fuel) or sits at position 0 or
     * below.
     */
    private boolean isPrimaryFuelType() {
        return mRefuelFuelTypeSpinner.getAdapter() == null || mRefuelFuelTypeSpinner.getSelectedItemPosition() <= 0;
    }

    /**
     * Labels the distance field by mode and, on click, converts the shown value to the other mode.
     * mIsOdomerMode flips only when the conversion succeeds.
     */
    private void manageDistanceMode() {
        final Button distanceLabel = (Button) findViewById(R.id.distance_label);

        distanceLabel.setText(mIsOdomerMode ? R.string.distance_odometer : R.string.distance_trip);
        distanceLabel.setOnClickListener(view -> {
            // If switch to odometer mode
            boolean odometerMode = !mIsOdomerMode;
            try {
                final RefuelItemVO newRefuel = createVOFromForm();
                if (odometerMode) {
                    distanceLabel.setText(R.string.distance_odometer);
                    convertTripToOdometer(newRefuel);
                } else {
                    // Convert the odometer value to a trip distance
                    if (StringUtils.isNotEmpty(
                            RefuelItemActivity.this.mDistance.getText().toString())) {
                        convertOdometerToTrip(newRefuel, true);
                    }
                    distanceLabel.setText(R.string.distance_trip);
                }
            } catch (MyCarsException e) {
                // On failure, the error is shown at the distance field, and the return keeps both
                // the label and the mode unchanged.
                e.toast(RefuelItemActivity.this, RefuelItemActivity.this.mDistance);
                return;
            }
            mIsOdomerMode = !mIsOdomerMode;
        });
    }

    /**
     * Loads the refuel or the car given in the intent extras.
     *
     * @return true if a refuel or a car was given
     */
    private boolean loadRefuel() {
        // Load previous ID if it's given
        final Bundle extras = getIntent().getExtras();
        // If an _id is given but no refuel is found, the method still returns true, so onCreate
        // does not initialise a car for the form.
        boolean result = false;

        if (extras != null) {
            // getLong yields 0 when the key is absent, so 0 means there is no refuel to load.
            final Long rowId = extras.getLong("_id");
            if (0 != rowId) {
                // mDbHelper is already open, because onCreate calls this method inside its open
                // block.
                mOldRefuelVO = RefuelDao.getRefuel(mDbHelper, rowId);

                if (mOldRefuelVO != null) {
                    initCurrentCar(mOldRefuelVO.getCarName(), INITCAR_LOADREFUEL);
                    voToWidget(mOldRefuelVO);
                    final String fuelEfficiencyUnit = mOldRefuelVO.getFuelType().getFuelEfficiencyUnitText(this,
                            mOldRefuelVO.getCarDistanceUnit());
                    mComputerEfficiencyUnit.setText(fuelEfficiencyUnit);
                    // The title gets the refuel's efficiency and unit appended, for example
                    // "<title>: 6.5 <unit>".
                    if (-1 != getActionBarTitleResourceId()) {
                        getSupportActionBar().setTitle(getText(getActionBarTitleResourceId()) + ": "
                                + mOldRefuelVO.getFuelEfficiencyUser() + " " + fuelEfficiencyUnit);
                    }
                    // Runs after voToWidget and the selector setup, so the subtype list matches
                    // the refuel's fuel and the stored subtype is selected.
                    initFuelSubTypeSpinner(mOldRefuelVO.getFuelSubtype());
                }
                result = true;
            } else {
                final String inputCarName = extras.getString("name");
                if (inputCarName != null) {
                    initCurrentCar(inputCarName, INITCAR_NEWREFUEL_INIT_WIDGET);
                    result = true;
                }

                // External keys apply on top of a car's defaults; when no car name was given, the
                // default car is loaded first.
                if (extras.containsKey(FUEL_PRICE) || extras.containsKey(FUEL_STATION) || extras.containsKey(FUEL_TYPE)
                        || extras.containsKey(FUEL_SUBTYPE)) {
                    // Open form from external source, on top of the car's defaults
                    if (!result) {
                        initCurrentCar(null, INITCAR_NEWREFUEL_INIT);
                        result = true;
                    }
                    parseExternalSourceAttributes(extras);
                }
            }
        }
        return result;
    }

    /**
     * Shows the gauge rows only for types with extra quantity. It sets a listener there that
     * records the progress and refreshes the text, and returns the type for callers.
     */
    private RefuelTypeE manageRefuelType() {
        RefuelTypeE refuelType = getRefuelType();

        boolean hiddenGauge = true;
        if (mRefuelTypeSpinner != null && refuelType.isWithExtraQuantity()) {
            hiddenGauge = false;

            mFuelQuantityExtraInfoRowGauge.setVisibility(View.VISIBLE);
            mFuelQuantityExtraInfoRowGaugeSeekbar.setVisibility(View.VISIBLE);

            mFuelGauge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mFuelGaugePercent = progress;
                    displayGaugeValueText();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Do nothing
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Do nothing
                }
            });

            displayGaugeValueText();
        }

        if (hiddenGauge) {
            mFuelQuantityExtraInfoRowGauge.setVisibility(View.GONE);
            mFuelQuantityExtraInfoRowGaugeSeekbar.setVisibility(View.GONE);
        }

        return refuelType;
    }

    /**
     * Reads the current form as a VO, overlays the given extras and writes the result back through
     * voToWidget, so untouched fields keep the car defaults. If the form cannot be read, it
     * returns without changes.
     */
    private void parseExternalSourceAttributes(Bundle extras) {
        // Open form from external source: keep what the form shows
        final RefuelItemVO newRefuel;
        try {
            newRefuel = createVOFromForm();
        } catch (MyCarsException e) {
            return;
        }

        if (extras.containsKey(FUEL_PRICE)) {
            newRefuel.setPrice(extras.getDouble(FUEL_PRICE));
        }

        if (extras.containsKey(FUEL_STATION)) {
            newRefuel.setFuelStation(extras.getString(FUEL_STATION));
        }

        if (extras.containsKey(FUEL_TYPE)) {
            String fuelTypeStr = extras.getString(FUEL_TYPE);
            if (fuelTypeStr != null) {
                FuelTypeE fuelTypeE = FuelTypeE.parseByName(fuelTypeStr);
                if (fuelTypeE != null) {
                    newRefuel.setFuelType(fuelTypeE);
                    // For a bi-fuel car, the selector moves to the secondary entry when the given
                    // type equals it, and to the primary entry otherwise.
                    if (isBilFuelCar()) {
                        mRefuelFuelTypeSpinner.setSelection(
                                fuelTypeE.equals(mCurrentCar.getFuelType().getSecondaryFuelTypeE()) ? 1 : 0);
                    }
                    // Stops initRefuelFuelType from resetting this selection on a later call, such
                    // as a car change.
                    externalFuelTypeInit = true;
                }
            }
        }

        if (extras.containsKey(FUEL_SUBTYPE)) {
            String fuelSubType = extras.getString(FUEL_SUBTYPE);
            newRefuel.setFuelSubtype(fuelSubType);
            initFuelSubTypeSpinner(fuelSubType);
        }

        voToWidget(newRefuel);
    }

    /**
     * Replaces the refuel type adapter with the current car's types; the selection falls back to
     * whatever the new adapter offers.
     */
    private void refreshRefuelTypeList() {
        final List<CharSequence> currentRefuelTypeNames = new ArrayList<>(
                getRefuelTypesDisplayText());

        final ArrayAdapter<CharSequence> refuelTypeSpinnerAdapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(this,
                currentRefuelTypeNames);

        mRefuelTypeSpinner.setAdapter(refuelTypeSpinnerAdapter);
    }

    /**
     * Runs during restore, before initCostStuff adds the listeners and links again.
     */
    private void resetCostLinks() {
        mCostManager.resetCostLinks();

        mQuantityTextValue.resetLinks();
        mPriceTextValue.resetLinks();
    }

    /**
     * Bi-fuel labels follow the selector: the secondary fuel when it is chosen and defined, the
     * primary fuel otherwise.
     */
    private void setBiFuelLabels(CarFuelTypeE carFuelType) {
        FuelTypeE fuelType;
        if (mRefuelFuelTypeSpinner.getSelectedItemPosition() != 0 && carFuelType.getSecondaryFuelTypeE() != null) {
            fuelType = carFuelType.getSecondaryFuelTypeE();
            mFuelPrice2Label.setText(fuelType.getFuelPriceTextId());
        } else {
            fuelType = carFuelType.getPrimaryFuelTypeE();
        }
        mFuelQuantityUnit.setText(fuelType.getQuantityUnitTextId());
        mFuelPriceUnit.setText(fuelType.getFuelPriceUnitText(this));
    }

    /**
     * Dual-fuel cars show the second quantity and price rows and hide the cost manager's widgets;
     * all other cars get the reverse.
     */
    private void setCarFuelTypeVisibilityAttributes(CarFuelTypeE carFuelType) {
        if (carFuelType.isDualFuel()) {
            mFuelQuantity2Row.setVisibility(View.VISIBLE);
            mFuelPrice2Row.setVisibility(View.VISIBLE);
            mCostManager.setGlobalVisibility(View.GONE);
        } else {
            mFuelQuantity2Row.setVisibility(View.GONE);
            mFuelPrice2Row.setVisibility(View.GONE);
            mCostManager.setGlobalVisibility(View.VISIBLE);
        }
    }

    /**
     * Cost is computed from both prices and quantities only when the main price and quantity both
     * hold text; otherwise the cost is cleared. The default-currency step runs in either case.
     */
    private void setCostPositionCurrency() {
        if (mQuantityTextValue.isTextSet() && mPriceTextValue.isTextSet()) {
            double cost = CostHelper.getCost(mPriceTextValue.getCurrentValue(), mQuantityTextValue.getCurrentValue(),
                    mPrice2.getText().toString(), mQuantity2.getText().toString());
            mCostManager.getWidgetCostPositionCurrency().setValue(cost);
        } else {
            mCostManager.getWidgetCostPositionCurrency().resetValue();
        }
        mCostManager.setCostDefaultCurrency();
    }

    private void setDualFuelLabels(CarFuelTypeE carFuelType) {
        FuelTypeE fuelType;
        fuelType = carFuelType.getSecondaryFuelTypeE();
        mFuelQuantity2Label.setText(fuelType.getFuelQuantityTextId());
        mFuelQuantity2Unit.setText(fuelType.getQuantityUnitTextId());
        mFuelPrice2Label.setText(fuelType.getFuelPriceTextId());
        mFuelPrice2Unit.setText(fuelType.getFuelPriceUnitText(this));
    }

    /**
     * Keeps previousFields newest first. Example: from [QUANTITY, FUEL_PRICE], typing a cost gives
     * [COST_POSITION_CURRENCY, QUANTITY], and clearing it again gives [QUANTITY, null]. Further
     * edits of the newest field change nothing, while clearing a field that is not newest moves it
     * to the front.
     */
    private void setFieldChanged(FieldType fieldType, boolean textSet) {

        if (!textSet && fieldType.equals(previousFields[0])) {
            previousFields[0] = previousFields[1];
            previousFields[1] = null;
        } else if (!fieldType.equals(previousFields[0])) {
            previousFields[1] = previousFields[0];
            previousFields[0] = fieldType;
        }
    }

    /**
     * Nothing happens while quantity and cost are both zero. Otherwise the price is derived from
     * cost and quantity when both hold text, and cleared when either lacks text.
     */
    private void setFuelPrice() {
        if (0 != mQuantityTextValue.getCurrentValue() || 0 != this.mCostManager.getWidgetCostPositionCurrency()
                .getCurrentValue()) {
            if (this.mCostManager.getWidgetCostPositionCurrency().isTextSet() && mQuantityTextValue.isTextSet()) {
                double price = CostHelper.getPrice(this.mCostManager.getWidgetCostPositionCurrency().getCurrentValue(),
                        mQuantityTextValue.getCurrentValue());
                mPriceTextValue.setValue(price);
            } else {
                mPriceTextValue.resetValue();
            }
        }
    }

    /**
     * Turns the stored fraction back into progress: 0.25 gives 25, and the cast truncates, so
     * 0.337 gives 33.
     */
    private void setGaugeValueFromVO(RefuelItemVO refuelItemVO) {
        mFuelGauge.getSeekBar().setProgress((int) (refuelItemVO.getPartialQuantityExtraInfoDb() * 100));
    }

    /**
     * Mirror of setFuelPrice: with price and cost both zero nothing changes; otherwise the
     * quantity is derived from cost and price, or cleared when either lacks text.
     */
    private void setQuantity() {
        if (0 != mPriceTextValue.getCurrentValue() || 0 != this.mCostManager.getWidgetCostPositionCurrency()
                .getCurrentValue()) {
            if (this.mCostManager.getWidgetCostPositionCurrency().isTextSet() && mPriceTextValue.isTextSet()) {
                double quantity = CostHelper.getQuantity(this.mCostManager.getWidgetCostPositionCurrency()
                        .getCurrentValue(), mPriceTextValue.getCurrentValue());
                mQuantityTextValue.setValue(quantity);
            } else {
                mQuantityTextValue.resetValue();
            }
        }
    }

    /**
     * Unit labels for the primary fuel, used for single-fuel and dual-fuel cars.
     */
    private void setSimpleFuelLabels(CarFuelTypeE carFuelType) {
        FuelTypeE fuelType;
        fuelType = carFuelType.getPrimaryFuelTypeE();
        mFuelQuantityUnit.setText(fuelType.getQuantityUnitTextId());
        mFuelPriceUnit.setText(fuelType.getFuelPriceUnitText(this));
    }

    /**
     * Picks labels by fuel category. Simple and dual cars get the primary labels, with dual cars
     * also labelling the second row; bi-fuel cars follow the selector. It ends with the price
     * prefill.
     */
    private void updateFuelTypeLabels(boolean updateSubType) {
        final CarFuelTypeE carFuelType = getCarFuelType();

        setCarFuelTypeVisibilityAttributes(carFuelType);

        // Set labels
        if (carFuelType.isDualFuel() || carFuelType.isSimpleFuel()) {
            setSimpleFuelLabels(carFuelType);

            if (carFuelType.isDualFuel()) {
                setDualFuelLabels(carFuelType);
            }
        } else if (carFuelType.isBiFuel()) {
            setBiFuelLabels(carFuelType);
        }
        if (updateSubType) {
            final String subTypeSelection;
            // On the primary fuel the car's default subtype is selected; on the secondary fuel, or
            // without a car, an empty string is passed instead.
            if (isPrimaryFuelType() && mCurrentCar != null) {
                subTypeSelection = mCurrentCar.getFuelSubtype();
            } else {
                subTypeSelection = "";
            }
            setFuelSubtype(subTypeSelection);
        }

        updateLastPrimaryFuelPrice();
    }

    /**
     * updateDistance goes straight to RefuelDao; onButtonOK passes false after converting the
     * distance itself.
     */
    private void updateItem(RefuelItemVO newRefuel, boolean updateDistance) throws MyCarsException {
        mDbHelper.openWriteable();
        try {
            RefuelDao.updateRefuel(mDbHelper, newRefuel, updateDistance);
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * Prefill applies only to a new refuel with a car and a non-negative digit cut. It takes the
     * last price stored for the car's primary fuel, even when the secondary fuel is selected, and
     * trims trailing digits; no earlier price gives initText(null).
     */
    private void updateLastPrimaryFuelPrice() {
        if (mNewPriceDigitsCut >= 0 && mCurrentCar != null && mOldRefuelVO == null) {
            try {
                mDbHelper.openReadable();
                String price = RefuelDao.getLastRefuelUserPrice(mDbHelper, mCurrentCar.getName(),
                        mCurrentCar.getFuelType().getPrimaryFuelTypeE());
                if (price == null) {
                    mPriceTextValue.initText(null);
                } else {
                    mPriceTextValue.initText(NumberUtils.removeTrailingDigits(price, mNewPriceDigitsCut, false));
                }
            } finally {
                mDbHelper.close();
            }
        }
    }

    /**
     * Copies the car's defaults into the form. The efficiency unit label always uses the primary
     * fuel; a null car changes nothing.
     */
    private void useCarDefaultValues(final CarVO defaultCar) {
        if (defaultCar != null) {
            initFuelSubTypeSpinner(defaultCar.getFuelSubtype());
            mUseAC.setChecked(defaultCar.isUseAC());
            mUseTrailer.setChecked(defaultCar.isUseTrailer());
            this.mDistanceUnitE = defaultCar.getDistanceUnit();
            SpinnerUtils.setSpinnerPosition(this, defaultCar.getDrivingStyle(), mDrivingStyleSpinner,
                    "DrivingStyle");
            SpinnerUtils.setSpinnerPosition(this, defaultCar.getRoadType(), mRoadTypeSpinner, "RoadType");
            PaymentMethodHelper.setSpinnerPosition(this, defaultCar.getPaymentMethod(), mPaymentMethodSpinner);
            mComputerEfficiencyUnit.setText(defaultCar.getFuelType().getPrimaryFuelTypeE().getFuelEfficiencyUnitText(this,
                    defaultCar.getDistanceUnit()));
        }
    }

    /**
     * Default overload: in odometer mode the distance is recomputed from the database.
     */
    private void voToWidget(final RefuelItemVO refuelVO) {
        voToWidget(refuelVO, true);
    }

    /**
     * Fills every widget from the VO. A null VO returns at once, which covers restored state that
     * was saved without a form snapshot.
     */
    private void voToWidget(final RefuelItemVO refuelVO, boolean calculateOdometer) {
        if (refuelVO == null) {
            return;
        }

        mDate.setText(refuelVO.getRefuelDateUser());

        mDistance.setText(refuelVO.getDistanceUser());
        mQuantityTextValue.setValue(refuelVO.getQuantityUserNumber());
        mPriceTextValue.setValue(refuelVO.getPriceUserNumber());
        mPrice2.setText(refuelVO.getPrice2());
        mQuantity2.setText(refuelVO.getQuantity2User());
        mNote.setText(refuelVO.getNote());
        mFuelStation.setText(refuelVO.getFuelStation());

        mCarSpinnerHelper.setCarName(refuelVO.getCarName());

        // The toggle is checked when the type is not before-refuel, which matches the inversion in
        // getRefuelType.
        if (refuelVO.getRefuelTypeValueE() != null) {
            mFuelExtraQuantityBeforeButton.setChecked(!refuelVO.getRefuelTypeValueE().isBeforeRefuel());
            int displayIndex = RefuelTypeDisplayHelper.getDisplayIndex(refuelVO.getRefuelTypeValueE(), mCurrentCar);
            mRefuelTypeSpinner.setSelection(displayIndex);
        }

        setGaugeValueFromVO(refuelVO);

        setFuelSubtype(refuelVO.getFuelSubtype());

        // In odometer mode the distance shown is the car's mileage up to the refuel date, which
        // needs mDbHelper open. Restore passes false to keep the saved text.
        if (calculateOdometer && mIsOdomerMode) {
            String currentOdometer = ConverterUtils.formatUserDistance(RefuelDao.getCarMileageUserUntilDate(mDbHelper,
                    refuelVO.getCarName(), refuelVO.getRefuelDate()), false);
            mDistance.setText(currentOdometer);
        }

        // A null driving style or road type leaves the spinner as it is; the payment method below
        // is set in every case.
        if (refuelVO.getDrivingStyle() != null) {
            SpinnerUtils.setSpinnerPosition(this, refuelVO.getDrivingStyle(), mDrivingStyleSpinner,
                    "DrivingStyle");
        }

        if (refuelVO.getRoadType() != null) {
            SpinnerUtils.setSpinnerPosition(this, refuelVO.getRoadType(), mRoadTypeSpinner, "RoadType");
        }

        PaymentMethodHelper.setSpinnerPosition(this, refuelVO.getPaymentMethod(), mPaymentMethodSpinner);

        mUseAC.setChecked(refuelVO.isUseAC());
        mUseTrailer.setChecked(refuelVO.isUseTrailer());

        mAvgSpeed.setText(refuelVO.getAvgSpeedUser());
        mComputerEfficiency.setText(refuelVO.getComputerFuelEfficiencyUser());

        // The cost manager receives the refuel date together with the amount.
        mCostManager.voToWidget(refuelVO.getCostAmount(), refuelVO.getRefuelDate());

        // Pictures
        mPictureGridView.voToWidget(refuelVO);
    }

    /**
     * Registers the form's inputs with the base class's watchers; the cost manager adds its own
     * widgets first.
     */
    @Override
    protected void addWidgetWatchers() {
        mCostManager.addWidgetWatchers();
        addWidgetWatcher(mDate);
        addWidgetWatcher(mDistance);
        addWidgetWatcher(mQuantityTextValue);
        addWidgetWatcher(mQuantity2);
        addWidgetWatcher(mPriceTextValue);
        addWidgetWatcher(mPrice2);
        addWidgetWatcher(mFuelStation);
        addWidgetWatcher(mFuelSubtypeSpinner);
        addWidgetWatcher(mNote);
        addWidgetWatcher(mAvgSpeed);

        addWidgetWatcher(mRefuelTypeSpinner);
        addWidgetWatcher(mRoadTypeSpinner);
        addWidgetWatcher(mPaymentMethodSpinner);
        addWidgetWatcher(mDrivingStyleSpinner);
        addWidgetWatcher(mCarSpinnerHelper);
        addWidgetWatcher(mRefuelFuelTypeSpinner);
        addWidgetWatcher(mFuelExtraQuantityBeforeButton);
        addWidgetWatcher(mFuelGauge);
        addWidgetWatcher(mUseAC);
        addWidgetWatcher(mUseTrailer);

        addWidgetWatcher(mComputerEfficiency);

        addWidgetWatcher(mPictureGridView);
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.refuel_edit;
    }

    /**
     * Selected subtype name, or null before the spinner exists.
     */
    @Override
    public String getFuelSubtype() {
        String result = null;
        if (this.mFuelSubtypeSpinner != null) {
            result = (String) this.mFuelSubtypeSpinner.getSelectedItem();
        }
        return result;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.refuel_item_edit;
    }

    /**
     * Create mode covers new refuels and existing refuels moved to another car.
     */
    @Override
    protected boolean isCreateMode() {
        return mOldRefuelVO == null || mCarChanged;
    }

    /**
     * After a list editor returns, its spinner is rebuilt and the previous selection is kept;
     * photo and picture-selection results go to the picture grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Payment method list
            case PaymentMethodHelper.PAYMENT_METHOD_DIALOG_ID:
                String oldSelection = (String) mPaymentMethodSpinner.getSelectedItem();
                PaymentMethodHelper.initPaymentMethodSpinner(this, mDate, mPaymentMethodSpinner, mAdminPaymentMethod, oldSelection);
                break;
            case FUEL_SUBTYPE_DIALOG_ID:
                initFuelSubTypeSpinner((String) mFuelSubtypeSpinner.getSelectedItem());
                break;
            case ROAD_TYPE_DIALOG_ID:
                initRoadTypes((String) mRoadTypeSpinner.getSelectedItem());
                break;
            case DRIVING_STYLE_DIALOG_ID:
                initDrivingStyle((String) mDrivingStyleSpinner.getSelectedItem());
                break;
            // Picture selection and photo
            case MyCarsConstants.TAKE_PHOTO_CODE:
            case MyCarsConstants.action_select:
                mPictureGridView.onActivityResult(requestCode, data);
                break;
        }
    }

    @Override
    protected void onButtonDelete() {
        deleteRefuel();
    }

    /**
     * Saves the form. Validation failures and MyCarsException keep the screen open; success sets
     * result code 40 or 41 and finishes.
     */
    @Override
    protected void onButtonOK() {
        int result;
        try {
            final RefuelItemVO newRefuel = createVOFromForm();

            final boolean withQuantityExtra = getRefuelType().isWithExtraQuantity();

            if (withQuantityExtra) {
                mDbHelper.openWriteable();
                try {
                    // A partial quantity that does not fit the car's tank shows a toast with the
                    // tank size, and the return leaves the form open without saving.
                    if (!RefuelCompute.validateRefuelWithExtraQuantity(mDbHelper, newRefuel)) {
                        final CarVO car = CarDao.getCarByName(mDbHelper, newRefuel.getCarName());
                        ToastUtil.showCustomToast(this,
                                Html.fromHtml(String.format(getString(R.string.partial_quantity_too_big),
                                        car.getTankSizeUserNumber())).toString(), getLayoutResourceId());
                        return;
                    }
                } finally {
                    mDbHelper.close();
                }
            }

            if (isCreateMode()) {
                // For a moved refuel, the id is cleared so the insert creates a new row, and the
                // original row is deleted by its saved id. A failed insert throws before the
                // delete, so the original is kept.
                final long oldRefuelId = newRefuel.getId();
                if (mCarChanged) {
                    newRefuel.setId(0);
                }

                insertItem(newRefuel);

                if (mCarChanged) {
                    deleteRefuel(oldRefuelId);
                }

                displayFuelEfficiencyToast(newRefuel, R.string.created);
                MyCarTracker.getInstance().trackEventAdmin("Add", "Refuel", 1);
                // 40 reports a created refuel and 41 the edit path, including when nothing
                // changed.
                result = 40;
            } else {
                if (mOldRefuelVO != null) {
                    // In odometer mode the VO is converted to a trip distance before comparing and
                    // saving; passing false keeps the field unchanged.
                    if (mIsOdomerMode) {
                        convertOdometerToTrip(newRefuel, false);
                    }

                    // Unchanged refuels are not written and show no toast.
                    if (!mOldRefuelVO.equals(newRefuel)) {
                        updateItem(newRefuel, false);
                        displayFuelEfficiencyToast(newRefuel, R.string.updated);
                        MyCarTracker.getInstance().trackEventAdmin("Update", "Refuel", 1);
                    }
                }
                result = 41;
            }
        } catch (DuplicateRefuelDateException e) {
            e.toast(this, this.mDate);
            return;
        } catch (MyCarsException e) {
            e.toast(this, null);

            return;
        }

        setResult(result, new Intent());
        finish();
    }

    /**
     * Builds the screen in a fixed order: cost manager, widgets, payment spinner, loading under
     * one open database, then the listeners that depend on the loaded state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cost manager must exist before initWidgetsStatics, which initialises its widgets.
        mCostManager = new RefuelCostEditManager(this);
        mCostManager.onCreate(savedInstanceState);

        mIsOdomerMode = PreferencesHelper.getInstance().getHolder().isOdometerDistance();

        initWidgetsStatics();

        PaymentMethodHelper.initPaymentMethodSpinner(this, mDate, mPaymentMethodSpinner, mAdminPaymentMethod);

        boolean loadRefuelDone;
        try {
            // Opened once around spinner setup and loading, so loadRefuel and initCurrentCar reuse
            // it and initCurrentCar leaves it open.
            mDbHelper.openReadable();

            initDrivingStyle(null);
            initRoadTypes(null);

            loadRefuelDone = loadRefuel();
            if (!loadRefuelDone) {
                initCurrentCar(null, INITCAR_NEWREFUEL_INIT);
            }
        } finally {
            mDbHelper.close();
        }

        // These run after loading: initCostStuff reads mOldRefuelVO, and the car listener compares
        // against the loaded car.
        initDate();
        initCarSpinner();
        initCostStuff();
        initRefuelType();

        initAdvancedParameters();

        // A failure while setting up the buttons is only logged and tracked; the screen still
        // opens.
        try {
            initButtons();
        } catch (MyCarsException e) {
            Log.w(TAG, "Unexpected error");
            MyCarTracker.getInstance().trackError("RefuelItem:prepareButtons", e.getMessage(), 1L);
        }

        addWidgetWatchers();

        // Fresh forms open with the keyboard on the distance field.
        if (!mDistanceChanged && !loadRefuelDone) {
            showKeyboard(this.mDistance);
        }
    }

    /**
     * Passes the picked date to the cost manager and shows it in the refuel date format.
     */
    @Override
    public void onDateSet(Date date, int requestCode) {
        mCostManager.onDateSet(date, requestCode);
        mDate.setText(DateUtils.formatUserDate(date, REFUEL_DATE_TYPE));
    }

    /**
     * Restores fields in the order the widgets need: car and refuel first, then widget values,
     * distance mode, cost wiring, previousFields and finally the fuel selection.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        resetCostLinks();

        // mCurrentCar is restored before voToWidget, which uses it to find the refuel type index.
        mCurrentCar = savedInstanceState.getParcelable("mCurrentCar");
        final RefuelItemVO widgetsVO = savedInstanceState.getParcelable("widgets");

        mOldRefuelVO = savedInstanceState.getParcelable("mOldRefuelVO");

        mDistanceUnitE = DistanceUnitE.valueOf(savedInstanceState.getInt("mDistanceUnitE"));

        mIsOdomerMode = savedInstanceState.getBoolean("mIsOdomerMode");
        mDistanceChanged = savedInstanceState.getBoolean("mDistanceChanged");
        mCarChanged = savedInstanceState.getBoolean("mCarChanged");
        externalFuelTypeInit = savedInstanceState.getBoolean("externalFuelTypeInit");

        try {
            mDbHelper.openReadable();
            // false keeps the saved distance text instead of recomputing the odometer.
            voToWidget(widgetsVO, false);
        } finally {
            mDbHelper.close();
        }

        // Relabels the distance field according to the restored mIsOdomerMode.
        manageDistanceMode();

        initCostStuff();

        // Read after initCostStuff, because initCostStuff resets previousFields to its starting
        // order.
        final String[] previousFieldsStr = savedInstanceState.getStringArray("previousFields");
        previousFields[0] = previousFieldsStr[0] == null ? null : FieldType.valueOf(previousFieldsStr[0]);
        previousFields[1] = previousFieldsStr[1] == null ? null : FieldType.valueOf(previousFieldsStr[1]);
        mRefuelFuelTypeSpinner.setSelection(savedInstanceState.getInt("mRefuelFuelTypeSpinner"));
    }

    /**
     * Saves the form snapshot and the screen state that the widgets do not keep, such as flags,
     * the car, previousFields and the fuel selection.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // If the snapshot fails, only a log entry is written, and restore then gets no
            // "widgets" entry.
            savedInstanceState.putParcelable("widgets", createVOFromForm());
        } catch (MyCarsException e) {
            Log.e(TAG, e.toString());
        }

        savedInstanceState.putParcelable("mOldRefuelVO", mOldRefuelVO);

        // Without a car distance unit, the preference unit is saved instead.
        DistanceUnitE distanceUnit = mDistanceUnitE;
        if (distanceUnit == null) {
            distanceUnit = PreferencesHelper.getInstance().getHolder().getDistanceUnit();
        }
        savedInstanceState.putInt("mDistanceUnitE", distanceUnit.getValue());

        savedInstanceState.putParcelable("mCurrentCar", mCurrentCar);
        savedInstanceState.putBoolean("mIsOdomerMode", mIsOdomerMode);
        savedInstanceState.putBoolean("mDistanceChanged", mDistanceChanged);
        savedInstanceState.putBoolean("mCarChanged", mCarChanged);
        savedInstanceState.putBoolean("externalFuelTypeInit", externalFuelTypeInit);
        savedInstanceState.putInt("mRefuelFuelTypeSpinner", mRefuelFuelTypeSpinner.getSelectedItemPosition());

        final String[] previousFieldsStr = new String[2];
        previousFieldsStr[0] = previousFields[0] == null ? null : previousFields[0].name();
        previousFieldsStr[1] = previousFields[1] == null ? null : previousFields[1].name();

        savedInstanceState.putStringArray("previousFields", previousFieldsStr);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Selects the subtype by name, passing the current fuel type's subtype value; before the
     * spinner exists the call does nothing.
     */
    @Override
    public void setFuelSubtype(String itemName) {
        if (this.mFuelSubtypeSpinner != null) {
            SpinnerUtils.setSpinnerPosition(this, itemName, mFuelSubtypeSpinner, "FuelSubtype",
                    Integer.toString(getFuelType().getValueForFuelSubType()));
        }
    }
}
