/*
 * Edit-text preference that also shows its current text inside the preference row. Each
 * constructor switches to a layout that must contain a TextView with id preference_value.
 * onBindViewHolder saves that view and fills it, and setText updates it later. A change made
 * through setText therefore shows without waiting for the list to rebind the row.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.valbeno.android.mycar.activity.R;

/**
 * Text preference that shows its current value.
 */
public class EditTextPreferenceWithValue extends EditTextPreference {

    /**
     * Stays null until the first onBindViewHolder, which is why setText checks for null.
     */
    protected TextView mValueText;

    public EditTextPreferenceWithValue(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_with_value);
    }

    public EditTextPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_with_value);
    }

    public EditTextPreferenceWithValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_with_value);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // If the layout has no preference_value view, this is null and the next line throws.
        mValueText = (TextView) holder.findViewById(R.id.preference_value);
        mValueText.setText(getText());
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Before the first bind there is no view yet; the value still persists via super.setText
        // and shows on bind.
        if (mValueText != null) {
            mValueText.setText(text);
        }
    }
}
