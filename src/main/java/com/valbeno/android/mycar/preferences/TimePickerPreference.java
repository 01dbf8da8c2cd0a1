/*
 * Dialog preference holding a time of day as "HH:mm" text. The XML default is captured when the
 * framework asks for it and serves as a fallback when nothing is persisted. getTime turns the
 * stored text into minutes after midnight, and setTime writes the text back and refreshes the
 * preference's view.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.valbeno.android.mycar.activity.R;

import java.util.Locale;

/**
 * Preference holding a time of day as "HH:mm", edited in a TimePreferenceDialogFragmentCompat.
 */
public class TimePickerPreference extends DialogPreference {

    /**
     * Set only by onGetDefaultValue, so it stays null when the XML declares no default.
     */
    private String mDefaultValue;

    public TimePickerPreference(Context context) {
        // Delegates with null attributes, so the dialog layout is set in one place.
        this(context, null);
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_time_picker);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Kept for getTime, which needs the default again each time it reads.
        mDefaultValue = a.getString(index);
        return mDefaultValue;
    }

    /**
     * @return the time in minutes after midnight, or null when none is set
     */
    public Integer getTime() {
        // Returns mDefaultValue when nothing is persisted, so it can be null.
        String value = getPersistedString(mDefaultValue);
        try {
            String[] parts = value.split(":");
            // "07:45" gives 7 * 60 + 45 = 465.
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            // Covers a null value (NullPointerException), text without a colon (index out of
            // bounds) and non-numeric parts (NumberFormatException).
            return null;
        }
    }

    public void setTime(int hours, int minutes) {
        // Zero padding with Locale.US digits: (7, 5) becomes "07:05", which getTime reads back as
        // 425.
        persistString(String.format(Locale.US, "%02d:%02d", hours, minutes));
        // Lets the bound view redraw with the new value.
        notifyChanged();
    }
}
