/*
 * Initial-settings wizard with five required single-choice pages for currency, distance unit,
 * consumption unit, fuel quantity unit and fuel price unit. Each page preselects the value now
 * stored in preferences. Each page's setter writes the user's choice straight into the shared
 * preferences holder, converting pref keys to unit enums where the holder needs them.
 */
package com.valbeno.android.mycar.wizard.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.preferences.FuelQuantityUnit;

public class MyCarsInitSettingsWizardModel extends AbstractWizardModel {

	public MyCarsInitSettingsWizardModel(Context context) {
		super(context);
	}

	@Override
	protected PageList onNewRootPageList() {

		final PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
		final SharedPreferences preferences = PreferencesHelper.getSharedPreferences();

		// The currency page is kept in a variable because the fuel price page is given it as its
		// parent, so the fuel price labels follow the currency chosen here.
		SingleFixedPreferenceChoicePage currencyConvPage = new SingleFixedPreferenceChoicePage(mContext, this,
				R.string.prefs_currency, new SingleFixedPreferenceChoicePage.PreferenceSetter() {

					public void setPref(String currencyUnit) {
						holder.setDefaultCurrency(currencyUnit);
					}
				}).setChoices(R.array.currencyUnitLabels, R.array.currencyUnitValues, holder.getDefaultCurrency());
		currencyConvPage.setRequired(true);

		// The order of this list is the order of the wizard; the fuel price page comes last, after
		// its currency parent.
		return new PageList(currencyConvPage, new SingleFixedPreferenceChoicePage(mContext, this,
				R.string.prefs_distance_unit, new SingleFixedPreferenceChoicePage.PreferenceSetter() {

					public void setPref(String unit) {
						holder.setDistanceUnit(unit);
					}
				}).setChoices(R.array.distanceUnitArray, R.array.distanceUnitValues,
						holder.getDistanceUnitValue(preferences)).setRequired(true),

				new SingleFixedPreferenceChoicePage(mContext, this, R.string.consumption_unit,
						new SingleFixedPreferenceChoicePage.PreferenceSetter() {

							public void setPref(String consumptionUnit) {
								// Consumption and fuel quantity choices are stored as enums, so
								// the pref key is converted before saving. Currency and distance
								// unit are saved as raw strings.
								holder.setFuelEfficiencyUnit(FuelConsumptionUnit.getFromPrefKey(consumptionUnit));
							}
						}).setChoices(R.array.consumptionUnitArray, R.array.consumptionUnitValues,
								holder.getFuelEfficiencyUnitLabel(preferences)).setRequired(true),

				new SingleFixedPreferenceChoicePage(mContext, this, R.string.fuel_quantity_unit,
						new SingleFixedPreferenceChoicePage.PreferenceSetter() {

							public void setPref(String fuelQuantityUnit) {
								holder.setFuelQuantityUnit(FuelQuantityUnit.getFromPrefKey(fuelQuantityUnit));
							}
						}).setChoices(R.array.fuelQuantityUnitArray, R.array.fuelQuantityUnitValues,
								holder.getFuelQuantityUnitLabel(preferences)).setRequired(true),

				new FuelPricePreferenceChoicePage(mContext, this, R.string.prefs_fuel_price_unit, currencyConvPage)
						.setRequired(true)

		);

	}

}
