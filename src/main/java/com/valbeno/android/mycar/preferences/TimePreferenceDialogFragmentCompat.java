/*
 * Dialog that edits a TimePickerPreference stored as minutes since midnight. newInstance puts the
 * preference key under ARG_KEY so the base class can find the preference. onBindDialogView splits
 * the stored minutes into the picker's hour and minute, and onDialogClosed joins them back, saving
 * only if the change listener accepts the new value.
 */
package com.valbeno.android.mycar.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.valbeno.android.mycar.application.PreferencesHelper;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    private TimePicker mTimePicker;

    public static TimePreferenceDialogFragmentCompat newInstance(String key) {
        final TimePreferenceDialogFragmentCompat
                fragment = new TimePreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The dialog's root view must itself be a TimePicker, or this cast throws
        // ClassCastException.
        mTimePicker = (TimePicker) view;

        Integer time = null;
        DialogPreference preference = getPreference();
        if (preference instanceof TimePickerPreference) {
            time = ((TimePickerPreference) preference).getTime();
        }

        // For example, 510 minutes gives hour 8 and minute 30; with no stored time, the picker
        // keeps its own defaults and its 24-hour mode is not set.
        if (time != null) {
            int hours = time / 60;
            int minutes = time % 60;
            mTimePicker.setIs24HourView(PreferencesHelper.getInstance().getHolder().is24hEnabled());
            mTimePicker.setHour(hours);
            mTimePicker.setMinute(minutes);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            int hours = mTimePicker.getHour();
            int minutes = mTimePicker.getMinute();
            // A picker at 8:30 gives 8 * 60 + 30 = 510; a cancelled dialog reaches none of this
            // and saves nothing.
            int time_value = (hours * 60) + minutes;
            DialogPreference preference = getPreference();
            if (preference instanceof TimePickerPreference) {
                TimePickerPreference timePickerPreference = (TimePickerPreference) preference;
                // This allows the client to ignore the user value.
                if (timePickerPreference.callChangeListener(time_value)) {
                    // Save the value
                    timePickerPreference.setTime(hours, minutes);
                }
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // This runs after the base class has applied the preference's dialog title, so it removes
        // that title.
        builder.setTitle(null);
    }
}
