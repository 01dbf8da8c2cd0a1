/*
 * Edits the shared search filter held by the GlobalFilter singleton: car name, item type and a
 * from/till date range. onCreate copies the current filter values into the widgets. Preset range
 * buttons write a range into GlobalFilter at once and echo its bounds into the two date fields.
 * The date fields open pickers whose listeners change only the field text. The search button runs
 * endFilter, which reads car, item type and the parsed field dates back into GlobalFilter, sets
 * RESULT_OK and closes. Cancel closes without calling setResult, but any preset range already
 * written to GlobalFilter stays.
 */
package com.valbeno.android.mycar.activity.filter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class FilterActivity extends MyCarsActivity {

    /**
     * The one format used to write and to parse both date fields, so text put there by onCreate,
     * the presets and the pickers has to parse back with parseUserDate under this same type.
     */
    static final DateType SEARCH_DATE_TYPE = DateType.SHORT_DATE_FULL_YEAR;
    private CarSpinnerHelper mCarSpinnerHelper;
    private MyCarsSpinner mItemTypeSpinner;
    /*package */ EditText mFromDate;
    /*package */ EditText mTillDate;
    /**
     * Ids passed to showDialog and matched in onCreateDialog; the two must stay distinct.
     */
    private static final int FROM_DATE_DIALOG_ID = 0;
    private static final int TILL_DATE_DIALOG_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_filter_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mCarSpinnerHelper = new CarSpinnerHelper(this);
        mCarSpinnerHelper.setSpinner((Spinner) findViewById(R.id.car_type_name_spinner));
        mCarSpinnerHelper.setCarName(GlobalFilter.getInstance().getCarName());
        mFromDate = (EditText)findViewById(R.id.from_date_text_view);
        // A null stored date means that side is open, so the field is left empty, which endFilter
        // reads back as a null bound.
        if(GlobalFilter.getInstance().getFromDate() != null){
            mFromDate.setText(DateUtils.formatUserDate(
              GlobalFilter.getInstance().getFromDate(), SEARCH_DATE_TYPE));
        }
        else{
            mFromDate.setText(null);
        }
        mFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog uses managed dialogs, so onCreateDialog runs only the first time an
                // id is shown and later taps reuse that dialog, which keeps its own selected date
                // rather than rereading the field.
                FilterActivity.this.showDialog(FROM_DATE_DIALOG_ID);
            }
        });
        mTillDate = (EditText)findViewById(R.id.till_date_text_view);
        if(GlobalFilter.getInstance().getTillDate() != null){
            mTillDate.setText(DateUtils.formatUserDate(
              GlobalFilter.getInstance().getTillDate(), SEARCH_DATE_TYPE));
        }
        else{
            mTillDate.setText(null);
        }
        mTillDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterActivity.this.showDialog(TILL_DATE_DIALOG_ID);
            }
        });

        final Button searchMenuSearch = (Button) findViewById(R.id.search_button);
        searchMenuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endFilter();
            }
        });
        final Button searchMenuCancel = (Button) findViewById(R.id.cancel_button);
        searchMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Button clearDateBtn = (Button)findViewById(R.id.clear_date_range);
        clearDateBtn.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only the text is cleared; GlobalFilter keeps its dates until endFilter sees both
                // fields empty and calls setAllDates.
                mFromDate.setText(null);
                mTillDate.setText(null);
            }
        });
        initDateWidgets();

        initItemType();
    }

    /**
     * Each preset button sets the range on the shared filter first, then copies the formatted
     * bounds into the fields, so endFilter parses the same range back out of the text.
     */
    private void initDateWidgets(){
        final GlobalFilter filter = GlobalFilter.getInstance();

        ((Button) findViewById(R.id.last_3_months_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setLast3Months();
                mFromDate.setText(filter.getFormattedFromDate(SEARCH_DATE_TYPE));
                mTillDate.setText(filter.getFormattedTillDate(SEARCH_DATE_TYPE));
            }
        });

        ((Button) findViewById(R.id.last_6_months_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setLast6Months();
                mFromDate.setText(filter.getFormattedFromDate(SEARCH_DATE_TYPE));
                mTillDate.setText(filter.getFormattedTillDate(SEARCH_DATE_TYPE));
            }
        });

        ((Button) findViewById(R.id.last_12_months_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setLast12Months();
                mFromDate.setText(filter.getFormattedFromDate(SEARCH_DATE_TYPE));
                mTillDate.setText(filter.getFormattedTillDate(SEARCH_DATE_TYPE));
            }
        });

        final Button previousYearBtn = (Button) findViewById(R.id.last_year_button);
        // The button label is whatever DateUtils.getPreviousYear returns, shown as is.
        previousYearBtn.setText(DateUtils.getPreviousYear());
        previousYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setLastYear();
                mFromDate.setText(filter.getFormattedFromDate(SEARCH_DATE_TYPE));
                mTillDate.setText(filter.getFormattedTillDate(SEARCH_DATE_TYPE));
            }
        });

        final Button currentYearBtn = (Button) findViewById(R.id.current_year_button);
        currentYearBtn.setText(DateUtils.getCurrentYear());
        currentYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setCurrentYear();
                mFromDate.setText(filter.getFormattedFromDate(SEARCH_DATE_TYPE));
                mTillDate.setText(filter.getFormattedTillDate(SEARCH_DATE_TYPE));
            }
        });

        ((Button) findViewById(R.id.all_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the fields and the filter together, so the state matches even if the user
                // cancels afterwards.
                mFromDate.setText(null);
                mTillDate.setText(null);
               filter.setAllDates();
            }
        });

    }

    /**
     * The item type spinner is optional in the layout; when it is absent, mItemTypeSpinner stays
     * null and endFilter leaves the stored item type as it was.
     */
    private void initItemType(){
        Spinner itemTypeSpinner = (Spinner) findViewById(R.id.item_type_spinner);
        if(itemTypeSpinner != null){
            mItemTypeSpinner = new MyCarsSpinner(itemTypeSpinner);
    		ArrayAdapter<CharSequence> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(
                    this, R.array.item_type_names);
            mItemTypeSpinner.setAdapter(adapter);
            // The stored item type is a position index into R.array.item_type_names, so the order
            // of that array defines what each stored value means.
            mItemTypeSpinner.getSpinner().setSelection(GlobalFilter.getInstance().getItemType());
        }
    }

    final void endFilter(){
        GlobalFilter.getInstance().setCarName(mCarSpinnerHelper.getSelectedCarName());
        if(mItemTypeSpinner != null){
            GlobalFilter.getInstance().setItemType(mItemTypeSpinner.getSelectedItemPosition());
        }

        // One Calendar, starting at the current time, is reused for both bounds, so a failed parse
        // keeps whatever time it already holds.
        Calendar filterDate = Calendar.getInstance();
        Date from = null, till = null;
        // An empty field leaves that bound null, meaning no limit on that side.
        if(StringUtils.isNotEmpty(mFromDate.getText().toString())){
            Date fromDate = DateUtils.parseUserDate(mFromDate.getText().toString(), SEARCH_DATE_TYPE);
            if(fromDate != null){
                filterDate.setTime(fromDate);
            }
            else{
                // On a parse failure the error is tracked and filterDate keeps the current time,
                // so an unreadable from text becomes the start of today.
                MyCarTracker.getInstance().trackError("SearchFilterActivity_1", mFromDate.getText().toString(), 1L);
            }
            DateUtils.setStartOfDay(filterDate);
            from = filterDate.getTime();
        }

        if(StringUtils.isNotEmpty(mTillDate.getText().toString())){
            // If the from date parsed to some day D and the till text cannot be parsed, filterDate
            // still holds D, so till becomes the end of D and the range covers just that day.
            Date fromDate = DateUtils.parseUserDate(mTillDate.getText().toString(), SEARCH_DATE_TYPE);
            if(fromDate != null){
                filterDate.setTime(fromDate);
            }
            else{
                MyCarTracker.getInstance().trackError("SearchFilterActivity_2", mTillDate.getText().toString(), 1L);
            }
            DateUtils.setEndOfDay(filterDate);
            till = filterDate.getTime();
        }
        // Both empty selects every date; with one side empty, setCustomDate gets null for that
        // side.
        if (from == null && till == null) GlobalFilter.getInstance().setAllDates();
        else GlobalFilter.getInstance().setCustomDate(from, till);
        // RESULT_OK lets the calling screen know the filter was applied; cancel leaves the default
        // result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Each picker opens on the date already in its field, or on a fallback when the field is
        // empty or unparsable.
        switch (id){
            case FROM_DATE_DIALOG_ID:{
                Date fromDate = DateUtils.parseUserDate(mFromDate.getText().toString(), SEARCH_DATE_TYPE);
                // With no readable from date the picker starts at 1 January 2000.
                if(fromDate == null){
                    Calendar initFromDateCal = Calendar.getInstance();
                    // The time fields are zeroed but milliseconds keep the current value; this
                    // does not matter, because only year, month and day are read below.
                    initFromDateCal.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
                    fromDate = initFromDateCal.getTime();
                }
                Calendar tmp = Calendar.getInstance();
                tmp.setTime(fromDate);
                dialog = new DatePickerDialog(this, mFromDateSetListener,
                  tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case TILL_DATE_DIALOG_ID:{
                Date tillDate = DateUtils.parseUserDate(mTillDate.getText().toString(), SEARCH_DATE_TYPE);
                // With no readable till date the picker starts on today.
                if(tillDate == null){
                    tillDate = new Date();
                }
                Calendar tmp = Calendar.getInstance();
                tmp.setTime(tillDate);
                dialog = new DatePickerDialog(this, mTillDateSetListener,
                  tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH));
                break;
            }
            // Unknown ids yield null, which showDialog treats as no dialog to show.
            default:{
                dialog = null;
            }
        }
        return dialog;
    }

    /**
     * DatePicker's monthOfYear is zero based like Calendar.MONTH, so it is passed straight to set.
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar tmp = Calendar.getInstance();
                // set leaves the time of day at now; endFilter later moves the parsed date to the
                // start of the day anyway.
                tmp.set(year, monthOfYear, dayOfMonth);
                mFromDate.setText(DateUtils.formatUserDate(tmp.getTime(), SEARCH_DATE_TYPE));
            }
    };

    private DatePickerDialog.OnDateSetListener mTillDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar tmp = Calendar.getInstance();
                // As for the from picker, the time of day is left at now; endFilter moves the till
                // date to the end of the day.
                tmp.set(year, monthOfYear, dayOfMonth);
                mTillDate.setText(DateUtils.formatUserDate(tmp.getTime(), SEARCH_DATE_TYPE));
            }
    };
}
