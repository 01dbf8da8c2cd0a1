/*
 * Offers fuel price units as a wizard choice page, with labels worded for the currency chosen on a
 * parent page. Picking a unit stores it in the shared preference holder through the setter.
 * Loading the page rebuilds the choices from the parent's current selection.
 */
package com.valbeno.android.mycar.wizard.model;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;
import com.valbeno.android.utils.StringUtils;

public class FuelPricePreferenceChoicePage extends SingleFixedPreferenceChoicePage {

	private SingleFixedChoicePage mParentPage;

	public FuelPricePreferenceChoicePage(Context context, ModelCallbacks callbacks, int title,
			SingleFixedChoicePage parentPage) {

		super(context, callbacks, title, new SingleFixedPreferenceChoicePage.PreferenceSetter() {

			public void setPref(String unit) {
				// The selected value is a preference key, converted to a unit before storing.
				PreferencesHelper.getInstance().getHolder().setFuelPriceUnit(FuelPriceUnit.getFromPrefKey(unit));
			}
		});

		mParentPage = parentPage;
		// Before the parent is consulted, labels use the default currency.
		setChoices(PreferencesHelper.getInstance().getHolder().getDefaultCurrency());
	}

	@Override
	public boolean dependsOnPage(Page page) {
		// Only the parent page counts as a dependency.
		return page.equals(mParentPage);
	}

	@Override
	public void loadPage() {
		refreshChoices();
	}

	void setChoices(String currency) {

		// Labels depend on currency while values come from a fixed array. The stored unit's label
		// is passed as the current choice.
		setChoices(FuelPriceUnit.getFuelPriceLabels(mContext, currency), R.array.fuelPriceUnitValues, PreferencesHelper
				.getInstance().getHolder().getFuelPriceUnitLabel(PreferencesHelper.getSharedPreferences()));
	}

	private void refreshChoices() {

		String currencyUnit = mParentPage.getSelectedValue();
		// With nothing chosen on the parent, the default currency is used instead.
		if (StringUtils.isEmpty(currencyUnit)) {
			currencyUnit = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
		} else {
			// the parent page shows labels: its choice's currency code has the same index
			currencyUnit = mContext.getResources().getStringArray(R.array.currencyUnitValues)[
					mParentPage.getChoices().indexOf(currencyUnit)];
		}
		setChoices(currencyUnit);
	}

}
