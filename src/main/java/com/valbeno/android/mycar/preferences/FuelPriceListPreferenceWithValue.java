/*
 * A list preference with a layout that also shows the selected entry's label. Each time the view
 * is bound, the entry labels are rebuilt from the price-unit templates using the default currency;
 * a caller can also pass a currency code directly. The value text view exists only after a bind,
 * so every setter and the rebuild update it only when it is non-null.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;

public class FuelPriceListPreferenceWithValue extends ListPreference {

  	/**
  	 * Assigned in onBindViewHolder and null before the first bind, which is why each update checks
  	 * it.
  	 */
  	private TextView mValueText;

  	
	public FuelPriceListPreferenceWithValue(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_with_value);
	}

	public FuelPriceListPreferenceWithValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_with_value);
	}
	
    private void rebuildBasedOnCurrency(){
    	String currencyCode = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    	rebuildBasedOnCurrency(currencyCode);
    }

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
        mValueText = (TextView) holder.findViewById(R.id.preference_value);
        rebuildBasedOnCurrency();
	}
	
	public void rebuildBasedOnCurrency(String currencyCode){
		
    	String[] currentValues = FuelPriceUnit.getFuelPriceLabels(getContext(), currencyCode);
    	// Only the labels change; entry values stay as they are, so the selected value remains
    	// valid after a currency change.
    	setEntries(currentValues);
    	
    	if (mValueText != null){
    		mValueText.setText(getEntry());
    	}
    }

	@Override
	public void setValue(String value) {
		super.setValue(value);
    	if (mValueText != null){
			mValueText.setText(getEntry());
    	}

	}

	@Override
	public void setValueIndex(int index) {
		super.setValueIndex(index);
    	if (mValueText != null){
			mValueText.setText(getEntry());
    	}
	}

}
