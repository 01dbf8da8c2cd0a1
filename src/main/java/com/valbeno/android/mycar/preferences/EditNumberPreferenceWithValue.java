/*
 * A text preference whose inherited value field is switched to numeric input each time its view is
 * bound.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

public class EditNumberPreferenceWithValue extends EditTextPreferenceWithValue {

    public EditNumberPreferenceWithValue(Context context) {
        super(context);
    }

    public EditNumberPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditNumberPreferenceWithValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The decimal flag only modifies the number class, so both flags are needed to accept
        // digits with a decimal separator.
        mValueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
