/*
 * Shows a titleless dialog with a date picker and a time picker. Both are preset from a date-time
 * string passed in the arguments, or to the current moment when that string is empty or does not
 * parse. The static factories store the string and an optional identifier in the arguments bundle,
 * and onCreateView reads them back, takes the host activity as the listener and wires the buttons.
 * OK sends the picked date and time, together with the identifier, to the activity and dismisses;
 * cancel only dismisses.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialogFragment extends DialogFragment {

    private static final String KEY_DATE = "date";
    private static final String KEY_IDENTIFIER = "identifier";

    /**
     * Host activity, cast in onCreateView; it must implement OnDateTimeSetCallBack or that cast
     * throws ClassCastException.
     */
    private OnDateTimeSetCallBack changeListener;
    /**
     * Echoed back with the result so the activity can tell which field opened the picker; it is 0
     * when the one-argument factory was used, since Bundle.getInt defaults to 0.
     */
    private int identifierId;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * No identifier is stored here, so the result later arrives with identifier 0.
     */
    public static DateTimePickerDialogFragment newInstance(String originalDate) {
        final DateTimePickerDialogFragment fragment = new DateTimePickerDialogFragment();
        final Bundle args = new Bundle();

        args.putString(KEY_DATE, originalDate);
        fragment.setArguments(args);

        return fragment;
    }

    public static DateTimePickerDialogFragment newInstance(String originalDate, int identifierId) {
        final DateTimePickerDialogFragment fragment = new DateTimePickerDialogFragment();
        final Bundle args = new Bundle();

        args.putString(KEY_DATE, originalDate);
        args.putInt(KEY_IDENTIFIER, identifierId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A window feature must be requested before the dialog's content is set, so the title bar
        // is removed here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.datetime_picker, container);

        String originalDate = getArguments().getString(KEY_DATE);

        identifierId = getArguments().getInt(KEY_IDENTIFIER);
        changeListener = (OnDateTimeSetCallBack) getActivity();

        mDatePicker = (DatePicker) v.findViewById(R.id.datepicker);

        // Hides the calendar part of the date picker through the API manager, leaving only the
        // spinners.
        AndroidAPIManagerFactory.getAPIManager().setCalendarViewShown(mDatePicker, false);

        mTimePicker = (TimePicker) v.findViewById(R.id.timepicker);

        final Button okButton = (Button) v.findViewById(R.id.ok);
        final Button cancelButton = (Button) v.findViewById(R.id.cancel);

        // The time picker follows the user's 12/24-hour preference; the stored hour is always 0-23
        // either way.
        mTimePicker.setIs24HourView(PreferencesHelper.getInstance().getHolder().is24hEnabled());

        // Starts as now and keeps that value unless a non-empty string parses successfully.
        Calendar defaultDate = Calendar.getInstance();

        /*
         * set input date
         */
        if (StringUtils.isNotEmpty(originalDate)) {
            // Parsed as a full date-time; a null result leaves the default at the current moment.
            final Date originalDateParsed = DateUtils.parseUserDate(originalDate, DateType.DATETIME);

            if (originalDateParsed != null) {
                defaultDate.setTime(originalDateParsed);
            }
        }

        // Calendar.MONTH is zero-based, as DatePicker expects, so March is passed as 2.
        mDatePicker.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(defaultDate.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(defaultDate.get(Calendar.MINUTE));

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clear focus so that values still being edited are committed
                mDatePicker.clearFocus();
                mTimePicker.clearFocus();

                // Set with five fields, so seconds and milliseconds remain those of the click
                // moment; picking 14:30 at 09:12:47.250 gives 14:30:47.250.
                final Calendar selectedDate = Calendar.getInstance();

                selectedDate.set(mDatePicker.getYear(),
                        mDatePicker.getMonth(),
                        mDatePicker.getDayOfMonth(),
                        mTimePicker.getCurrentHour(),
                        mTimePicker.getCurrentMinute());

                // The identifier from the arguments is returned unchanged with the picked date.
                changeListener.onDateSet(selectedDate.getTime(), identifierId);

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
