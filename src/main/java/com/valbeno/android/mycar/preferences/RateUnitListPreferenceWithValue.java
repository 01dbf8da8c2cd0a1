/*
 * A list preference whose row also shows the chosen entry's text, and whose entries are rebuilt
 * from RateCostUnit labels with the current default currency each time the row is bound.
 * mValueText is set only in onBindViewHolder, so value changes made before binding just store the
 * value, and the text appears once the row binds.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;

public class RateUnitListPreferenceWithValue extends ListPreference {

    /**
     * Null until the first bind; every write to it is guarded.
     */
    private TextView mValueText;

    public RateUnitListPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_with_value);
    }

    public RateUnitListPreferenceWithValue(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_with_value);
    }

    private void rebuildBasedOnCurrency() {
        String currency = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
        rebuildBasedOnCurrency(currency);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mValueText = (TextView)holder.findViewById(R.id.preference_value);
        rebuildBasedOnCurrency();
    }

    public void rebuildBasedOnCurrency(String currency) {
        // Only the visible entries change; the entry values stay as they were, so the stored value
        // still points at the same position.
        setEntries(RateCostUnit.getRateCostLabels(getContext(), currency));
        if (mValueText != null) {
            mValueText.setText(getEntry());
        }
    }

    @Override
    public void setValue(String value) {
        // Keeps the shown text in step with the new value; getEntry gives null when the value is
        // not among the entry values.
        super.setValue(value);
        if (mValueText != null) {
            mValueText.setText(getEntry());
        }
    }

    @Override
    public void setValueIndex(int index) {
        super.setValueIndex(index);
        if (mValueText != null) {
            mValueText.setText(getEntry());
        }
    }
}
