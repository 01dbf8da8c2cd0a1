/*
 * Keeps three cost inputs consistent on an edit screen: a cost in the currency picked in a
 * spinner, a cost in the default currency, and the exchange rate between them. As the user types,
 * each field's change listener uses a two-slot history of the most recently edited fields to keep
 * the user's last two inputs and recompute the third. The currency spinner shows or hides the
 * default-cost and rate rows and starts rate lookups and downloads. An Amount value object is
 * loaded into or filled from the widgets. onCreate must run before initWidgets, which needs the
 * currency adapter, and initWidgets must run before initCostStuff, which wires listeners onto
 * those widgets.
 */
package com.valbeno.android.mycar.activity.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.fragment.OnDateTimeSetCallBack;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.model.FxRateDownloadMode;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.mycar.rate.LoadClosestRateAsynchTask;
import com.valbeno.android.mycar.rate.RateDownloadAsynchTask;
import com.valbeno.android.mycar.view.EditTextViewDoubleValue;
import com.valbeno.android.utils.FieldType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CostEditManager
 */
public class CostEditManager implements OnDateTimeSetCallBack {

    private MyCarsEditActivity mActivity;

    /**
     * Cost in the currency currently selected in the spinner.
     */
    protected EditTextViewDoubleValue mCostPositionCurrency;
    private EditTextViewDoubleValue mForexRate;
    /**
     * Cost in the default currency from preferences; when derived, it equals the position cost
     * multiplied by the rate.
     */
    private EditTextViewDoubleValue mCostDefaultCurrency;
    private TextView mForexRateCurrencies;
    private TextView mCostUnitDefaultCurrency;
    private PreferencesHolder prefsHolder;
    private MyCarsSpinner mCostUnitPositionCurrency;

    private TableRow mCostPositionCurrencyRow;
    private TableRow mCostDefaultCurrencyRow;
    private TableRow mForexRateRow;

    private ArrayAdapter<CharSequence> mCurrencies;
    /**
     * Date used for rate lookups; set by initDefaultValues, voToWidget and onDateSet.
     */
    private Date mRateDate;
    /**
     * Adapter index of the default currency, set in onCreate; ArrayAdapter.getPosition gives -1 if
     * the code is not in the list.
     */
    private int mPosDefaultCurrency;

    public EditTextViewDoubleValue getWidgetCostPositionCurrency() {
        return mCostPositionCurrency;
    }

    public TableRow getRowCostPositionCurrency() {
        return mCostPositionCurrencyRow;
    }


    /**
     * When the position cost changes, the rate is normally recomputed. If the rate is the latest
     * edit, or the position cost was edited just after the rate, the rate is kept and the default
     * cost is derived instead. Example: history [POSITION_CURRENCY_RATE, ...] means a rate was
     * just typed, so default cost = position cost × rate.
     */
    private class OnCostPosCurrencyChange implements EditTextViewDoubleValue.NumberChangeListener {

        @Override
        public void onNumberChange() {
            if (!FieldType.POSITION_CURRENCY_RATE.equals(previousFields[0])
                    && !(FieldType.COST_POSITION_CURRENCY.equals(previousFields[0]) && FieldType.POSITION_CURRENCY_RATE.equals(previousFields[1]))) {
                setForexRate();
            } else {
                setCostDefaultCurrency();
            }
        }

        public void onFieldChanged(FieldType fieldChanged, boolean alreadyChanged) {
            setFieldChanged(fieldChanged, alreadyChanged);
        }
    }

    /**
     * When the rate changes, the position cost is derived as default cost / rate. If the position
     * cost is locked or the user edited it last (directly or just before the rate), it is kept and
     * the default cost is recomputed from position cost × rate.
     */
    private class OnForexRateChange implements EditTextViewDoubleValue.NumberChangeListener {

        @Override
        public void onNumberChange() {
            if (!isCostPositionCurrencyLocked() && !FieldType.COST_POSITION_CURRENCY.equals(previousFields[0]) &&
                    !(FieldType.POSITION_CURRENCY_RATE.equals(previousFields[0]) && FieldType.COST_POSITION_CURRENCY.equals(previousFields[1]))) {
                setCostPosCurrency();
            } else {
                setCostDefaultCurrency();
            }
        }

        public void onFieldChanged(FieldType fieldChanged, boolean alreadyChanged) {
            setFieldChanged(fieldChanged, alreadyChanged);
        }
    }

    private class OnCostDefaultCurrencyChange implements EditTextViewDoubleValue.NumberChangeListener {

        @Override
        public void onNumberChange() {
            // Since && binds tighter than ||, this reads: position cost set AND (locked OR (rate
            // not latest AND history not [default, rate])). If true, the rate is recomputed from
            // both costs; otherwise the position cost is derived from default / rate.
            if (getWidgetCostPositionCurrency().isTextSet()
                    && (isCostPositionCurrencyLocked() || !FieldType.POSITION_CURRENCY_RATE.equals(previousFields[0])
                    && !(FieldType.COST_DEFAULT_CURRENCY.equals(previousFields[0]) && FieldType.POSITION_CURRENCY_RATE.equals(previousFields[1])))) {
                setForexRate();
            } else {
                setCostPosCurrency();
            }
        }

        public void onFieldChanged(FieldType fieldChanged, boolean alreadyChanged) {
            setFieldChanged(fieldChanged, alreadyChanged);
        }

    }

    /**
     * <p>Constructor for CostEditManager.</p>
     *
     * @param activity a {@link MyCarsEditActivity} object.
     */
    public CostEditManager(MyCarsEditActivity activity) {
        this.mActivity = activity;
        this.prefsHolder = PreferencesHelper.getInstance().getHolder();
        // The starting history treats the position cost as the latest edit with the rate before
        // it. Until the user edits, position or rate changes therefore derive the default cost,
        // and default-cost changes recompute the rate.
        this.previousFields[0] = FieldType.COST_POSITION_CURRENCY;
        this.previousFields[1] = FieldType.POSITION_CURRENCY_RATE;
    }

    /**
     * Index 0 holds the most recently edited field and index 1 the one before it.
     */
    private FieldType[] previousFields = new FieldType[2];

    /**
     * A different field is pushed to the front and the oldest entry is dropped. A repeat of the
     * latest field with setNow false is popped, moving the older entry forward and leaving slot 1
     * null; a repeat with setNow true changes nothing. Example: [A, B] then C gives [C, A]; C
     * again with setNow false gives [A, null].
     */
    public void setFieldChanged(FieldType curField, boolean setNow) {
        // Add current field
        if (!setNow && curField.equals(previousFields[0])) {
            // Same field again: drop it from the history
            previousFields[0] = previousFields[1];
            previousFields[1] = null;
        } else if (!curField.equals(previousFields[0])) {
            // Add new field
            previousFields[1] = previousFields[0];
            previousFields[0] = curField;
        }
    }

    /**
     * <p>manageForexCost.</p>
     *
     * @param curPosition a int.
     */
    protected void manageForexCost(int curPosition) {
        // Acts only while the cost row is shown. The rate and default-cost rows are hidden when
        // the selected currency is the default one, since no conversion is needed. Otherwise they
        // are shown and the rate label reads position/default, for example "USD/EUR".
        if (mCostPositionCurrencyRow.getVisibility() == View.VISIBLE) {
            if (mPosDefaultCurrency == curPosition) {
                // Hide default currency fields 
                mCostDefaultCurrencyRow.setVisibility(View.GONE);
                mForexRateRow.setVisibility(View.GONE);
            } else {
                // Show default currency fields 
                mCostDefaultCurrencyRow.setVisibility(View.VISIBLE);
                mForexRateRow.setVisibility(View.VISIBLE);

                // Set currency labels in rate widget
                String label = String.format("%s/%s", mCostUnitPositionCurrency.getSelectedItem(), prefsHolder.getDefaultCurrency());
                mForexRateCurrencies.setText(label);
            }
        }
    }

    /**
     * <p>getAllLinkedFields.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<EditTextViewDoubleValue> getAllLinkedFields() {
        // Order is default cost, position cost, rate.
        List<EditTextViewDoubleValue> linkedFields = new ArrayList<>(3);
        linkedFields.add(this.mCostDefaultCurrency);
        linkedFields.add(this.mCostPositionCurrency);
        linkedFields.add(this.mForexRate);
        return linkedFields;
    }

    /**
     * Whether the position currency cost is locked; subclasses may override.
     *
     * @return a boolean.
     */
    protected boolean isCostPositionCurrencyLocked() {
        return false;
    }

    /**
     * <p>initCostStuff.</p>
     *
     * @param amountVO a {@link com.valbeno.android.mycar.rate.Amount} object.
     */
    public void initCostStuff(Amount amountVO) {

        // Set initial values
        if (amountVO != null) {
            // Both cost widgets are seeded from the same Amount, so a saved record shows both
            // stored values.
            mCostPositionCurrency.initWithAmount(amountVO);
            mCostDefaultCurrency.initWithAmount(amountVO);
        }

        // Add watches
        mCostPositionCurrency.addOnNumberChangeListener(getOnCostPosCurrencyChange());
        // Each field is linked to the other two; the same wiring is repeated for the rate and the
        // default cost below.
        mCostPositionCurrency.addLinkedField(mCostDefaultCurrency);
        mCostPositionCurrency.addLinkedField(mForexRate);

        // The download mode is read once here, so the spinner listener keeps using the mode in
        // effect when initCostStuff ran.
        final FxRateDownloadMode fxRateDownloadMode = PreferencesHelper.getInstance().getHolder().getFxRateDownloadMode();

        mCostUnitPositionCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long itemId) {
               // The closest stored rate is loaded on every selection, before the pro check.
               loadClosestFxRate();
                if (MyCarsState.isProFeatureEnabled(mActivity)) {
                    manageForexCost(position);
                    if (FxRateDownloadMode.AUTOMATED.equals(fxRateDownloadMode)) {
                        downloadFxRate();
                    }
                } else {
                    // Pro feature not enabled: Active GoPro option!
                    mCostUnitPositionCurrency.setSelection(mPosDefaultCurrency);
                    MyCarsState.showGoProSnackbar(mActivity, mCostDefaultCurrencyRow);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mForexRate.addOnNumberChangeListener(new OnForexRateChange());
        mForexRate.addLinkedField(mCostDefaultCurrency);
        mForexRate.addLinkedField(mCostPositionCurrency);
        mCostDefaultCurrency.addOnNumberChangeListener(new OnCostDefaultCurrencyChange());
        mCostDefaultCurrency.addLinkedField(mForexRate);
        mCostDefaultCurrency.addLinkedField(mCostPositionCurrency);

        // Sync row visibility with whatever currency the spinner already holds.
        manageForexCost(mCostUnitPositionCurrency.getSelectedItemPosition());

        // The button starts a download whatever the configured download mode is.
        ImageButton downloadRateButton = (ImageButton) this.mActivity.findViewById(getIdForexRateButton());
        downloadRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFxRate();
            }
        });
    }

    private boolean isBuy() {
        // A missing widget or a non-negative cost counts as a buy; for example -20 gives false.
        // The result is passed as the direction to the download task.
        return (mCostPositionCurrency == null || mCostPositionCurrency.getCurrentValue() >= 0);
    }

    private void downloadFxRate() {
        ImageButton downloadRateButton = (ImageButton) this.mActivity.findViewById(getIdForexRateButton());
        // The task receives the selected and default currencies, the direction, the rate date, and
        // the widgets it updates, and runs asynchronously through execute.
        RateDownloadAsynchTask rateDownloadAsynchTask = new RateDownloadAsynchTask(
                (String) mCostUnitPositionCurrency.getSelectedItem(),
                prefsHolder.getDefaultCurrency(),
                isBuy(),
                mRateDate,
                mForexRate,
                mActivity,
                downloadRateButton,
                mCostUnitPositionCurrency);
        rateDownloadAsynchTask.execute();
    }

    private void loadClosestFxRate() {
        LoadClosestRateAsynchTask loadClosestRateAsynchTask = new LoadClosestRateAsynchTask(
                (String) mCostUnitPositionCurrency.getSelectedItem(),
                prefsHolder.getDefaultCurrency(),
                mRateDate,
                mForexRate,
                mActivity);
        loadClosestRateAsynchTask.execute();
    }

    /**
     * <p>initDefaultValues.</p>
     *
     * @param mRateDate a {@link java.util.Date} object.
     */
    public void initDefaultValues(Date mRateDate) {
        // The parameter shadows the field, hence this.mRateDate below. It relies on onCreate
        // having set mPosDefaultCurrency.
        mForexRate.setValue(1.0);
        mCostUnitDefaultCurrency.setText(prefsHolder.getDefaultCurrency());

        //Default position currency spinner to default set selection
        mCostUnitPositionCurrency.setSelection(mPosDefaultCurrency);
        this.mRateDate = mRateDate;
    }

    /**
     * <p>initWidgets.</p>
     */
    public void initWidgets() {
        EditText costEdit = (EditText) mActivity.findViewById(getIdCost());
        this.mActivity.addDecimalNumberField(costEdit);
        this.mCostPositionCurrency = new EditTextViewDoubleValue(costEdit, FieldType.COST_POSITION_CURRENCY, mActivity);
        mCostPositionCurrencyRow = (TableRow) mActivity.findViewById(getIdCostRow());
        mCostDefaultCurrencyRow = (TableRow) mActivity.findViewById(getIdCostRowDefault());

        mCostUnitPositionCurrency = new MyCarsSpinner((Spinner) mActivity.findViewById(getIdCostUnit()));
        mCostUnitPositionCurrency.setAdapter(mCurrencies);

        mForexRateRow = (TableRow) mActivity.findViewById(getIdForexRateRow());
        mForexRateCurrencies = (TextView) mActivity.findViewById(getIdForexRateCurrencies());
        this.mForexRate = new EditTextViewDoubleValue((EditText) mActivity.findViewById(getIdForexRate()), FieldType.POSITION_CURRENCY_RATE, mActivity);
        this.mForexRate.setValue(1.0);

        this.mCostDefaultCurrency = new EditTextViewDoubleValue((EditText) mActivity.findViewById(getIdCostDefault()), FieldType.COST_DEFAULT_CURRENCY, mActivity);
        mActivity.addSignedDecimalNumberField(this.mCostDefaultCurrency.getEditText());
        mCostUnitDefaultCurrency = (TextView) mActivity.findViewById(getIdCostUnitDefault());
    }

    /**
     * Rate = default cost / position cost when both are set, for example 92 / 100 = 0.92;
     * otherwise it falls back to 1.0.
     */
    void setForexRate() {
        if (mCostPositionCurrency.isTextSet() && mCostDefaultCurrency.isTextSet()) {
            // Derive the rate from both costs
            mForexRate.setValue(mCostDefaultCurrency.getCurrentValue() / mCostPositionCurrency.getCurrentValue());
        } else {
            mForexRate.setValue(1.0);
        }
    }

    /**
     * <p>setCostDefaultCurrency.</p>
     */
    public void setCostDefaultCurrency() {
        // Default cost = position cost × rate, for example 100 × 0.92 = 92; if either input is
        // empty, the default cost is cleared.
        if (mCostPositionCurrency.isTextSet() && mForexRate.isTextSet()) {
            // Enable default cost
            mCostDefaultCurrency.setValue(mCostPositionCurrency.getCurrentValue() * mForexRate.getCurrentValue());
        } else {
            mCostDefaultCurrency.resetValue();
        }
    }

    /**
     * <p>setCostPosCurrency.</p>
     */
    public void setCostPosCurrency() {
        // When locked, the position cost is never overwritten; otherwise position = default /
        // rate, for example 92 / 0.92 = 100, or it is cleared if either input is empty.
        if (!isCostPositionCurrencyLocked()) {
            if (mCostDefaultCurrency.isTextSet() && mForexRate.isTextSet()) {
                // Enable position cost
                mCostPositionCurrency.setValue(mCostDefaultCurrency.getCurrentValue() / mForexRate.getCurrentValue());
            } else {
                //Disable position cost
                mCostPositionCurrency.resetValue();
            }
        }
    }

    /**
     * <p>onCreate.</p>
     *
     * @param savedInstanceState a {@link android.os.Bundle} object.
     */
    public void onCreate(Bundle savedInstanceState) {
        // *** Currencies ***
        mCurrencies = MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(mActivity, R.array.currencyUnitValues);

        //Default position currency spinner to default set selection
        String defaultCurrency = prefsHolder.getDefaultCurrency();
        // getPosition gives -1 when the preferred currency is not in the resource array.
        mPosDefaultCurrency = mCurrencies.getPosition(defaultCurrency);
    }

    /**
     * <p>voToWidget.</p>
     *
     * @param amountVO a {@link com.valbeno.android.mycar.rate.Amount} object.
     * @param rateDate a {@link java.util.Date} object.
     */
    public void voToWidget(Amount amountVO, Date rateDate) {
        // Only the rate, currency and labels are loaded here; the cost values come from
        // initCostStuff via initWithAmount.
        Double rate = amountVO.getRateDefault();
        mForexRate.setValue(rate);                                  // rate
        int pos = mCurrencies.getPosition(amountVO.getCurrency());
        mCostUnitPositionCurrency.setSelection(pos);                // currency (display)
        mCostUnitDefaultCurrency.setText(prefsHolder.getDefaultCurrency());

        this.mRateDate = rateDate;
    }

    /**
     * <p>fillVoFromForm.</p>
     *
     * @param amountVO a {@link com.valbeno.android.mycar.rate.Amount} object.
     */
    public void fillVoFromForm(Amount amountVO) {
        // Reads the current widget state back; the currency is the spinner's selected item taken
        // as a String.
        amountVO.setRateDefault(mForexRate.getCurrentValue());                   // rate
        amountVO.setCurrency((String) mCostUnitPositionCurrency.getSelectedItem()); // currency
        amountVO.setValuePosCurrency(mCostPositionCurrency.getCurrentValue());   // value
        amountVO.setValueDefCurrency(mCostDefaultCurrency.getCurrentValue());    // value
    }

    /**
     * <p>resetVo.</p>
     *
     * @param amountVO a {@link com.valbeno.android.mycar.rate.Amount} object.
     */
    public void resetVo(Amount amountVO) {
        // Rate and currency become null while both values become 0.0 rather than null.
        amountVO.setRateDefault(null);          // rate
        amountVO.setCurrency(null);             // currency
        amountVO.setValuePosCurrency(0.0);      // value
        amountVO.setValueDefCurrency(0.0);      // value
    }

    /**
     * These id getters are protected so a subclass can bind the same logic to other view ids.
     */
    protected int getIdCostRow() {
        return R.id.cost_row;
    }

    protected int getIdCostRowDefault() {
        return R.id.cost_row_default;
    }

    protected int getIdCost() {
        return R.id.cost;
    }

    protected int getIdForexRateRow() {
        return R.id.forex_rate_row;
    }

    protected int getIdForexRateCurrencies() {
        return R.id.forex_rate_currencies;
    }

    protected int getIdForexRate() {
        return R.id.forex_rate;
    }

    protected int getIdForexRateButton() {
        return R.id.forex_rate_download;
    }

    protected int getIdCostDefault() {
        return R.id.cost_default;
    }

    protected int getIdCostUnit() {
        return R.id.cost_unit;
    }

    protected int getIdCostUnitDefault() {
        return R.id.cost_unit_default;
    }

    protected EditTextViewDoubleValue.NumberChangeListener getOnCostPosCurrencyChange() {
        return new OnCostPosCurrencyChange();
    }

    public MyCarsSpinner getWidgetCostUnitPositionCurrency() {
        return mCostUnitPositionCurrency;
    }

    /**
     * GONE hides all three rows, clears the labels and resets the values to 0.0, 1.0 and 0.0, so a
     * hidden section yields neutral amounts. Any other visibility lets manageForexCost decide on
     * the rate and default-cost rows.
     */
    public void setGlobalVisibility(int visibility) {
        mCostPositionCurrencyRow.setVisibility(visibility);

        if (View.GONE == visibility) {
            // Set to default currency
            mCostDefaultCurrencyRow.setVisibility(visibility);
            mForexRateRow.setVisibility(visibility);

            mCostUnitDefaultCurrency.setText(null);
            mForexRateCurrencies.setText(null);

            // Reset fields
            mCostPositionCurrency.setValue(0.0);
            mForexRate.setValue(1.0);
            mCostDefaultCurrency.setValue(0.0);
        } else {
            // Manage forex cost visibility updating visibility when cost spinner value changed.
            manageForexCost(mCostUnitPositionCurrency.getSelectedItemPosition());
        }
    }

    /**
     * <p>allowNegativeCost.</p>
     *
     * @param allowNegativeSign a boolean.
     */
    public void allowNegativeCost(boolean allowNegativeSign) {
        this.mActivity.addSignedDecimalNumberField(mCostDefaultCurrency.getEditText());
        this.mActivity.addSignedDecimalNumberField(mCostPositionCurrency.getEditText());
    }

    @Override
    public void onDateSet(Date date, int id) {
        // The date is always stored, even when null. A download starts only when the spinner is
        // initialized, the date is non-null and it differs from the current rate date.
        if (!mCostUnitPositionCurrency.isInitialized() || date == null || date.equals(mRateDate)) {
            // Same date! Nothing to request
            this.mRateDate = date;
        } else {
            this.mRateDate = date;
            downloadFxRate();
        }
    }

    /**
     * <p>resetCostLinks.</p>
     */
    public void resetCostLinks() {
        // Only the two cost fields have their links reset here.
        mCostPositionCurrency.resetLinks();
        mCostDefaultCurrency.resetLinks();
    }

    /**
     * <p>addWidgetWatchers.</p>
     */
    public void addWidgetWatchers() {
        // Registers the rate label TextView with the activity as well as the three value widgets.
        this.mActivity.addWidgetWatcher(this.mCostPositionCurrency);
        this.mActivity.addWidgetWatcher(this.mForexRateCurrencies);
        this.mActivity.addWidgetWatcher(this.mForexRate);
        this.mActivity.addWidgetWatcher(this.mCostDefaultCurrency);
    }
}
