/*
 * Links each rate-cost unit to the value stored under RATE_COST_UNIT and to a string resource, and
 * builds labels with a currency inserted. getFromPrefKey turns a stored value back into a
 * constant, while the two label methods format resource text with a given or default currency.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;

public enum RateCostUnit {

    PER_KM(PrefsConstants.RATE_COST_UNIT_CUR_BY_KM, R.string.rate_currency_by_km),
    PER_MILE(PrefsConstants.RATE_COST_UNIT_CUR_BY_MILE, R.string.rate_currency_by_miles);

    private String key;
    private final int textId;

    private RateCostUnit(String key, int textId) {
        this.key = key;
        this.textId = textId;
    }

    public String getKey() {
        return key;
    }

    /**
     * Linear search over both constants; an unknown or null key yields null, so callers must check
     * the result.
     */
    public static RateCostUnit getFromPrefKey(String key) {
        for (RateCostUnit rateCostUnit : RateCostUnit.values()) {
            if (rateCostUnit.key.equals(key)) {
                return rateCostUnit;
            }
        }
        return null;
    }

    /**
     * Formats each entry of the rateCostUnitArray resource with the currency as its format
     * argument; the result has the array's length, not the enum's.
     */
    public static String[] getRateCostLabels(Context context, String currency) {
        String[] labels = context.getResources().getStringArray(R.array.rateCostUnitArray);
        String[] returnLabels = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            returnLabels[i] = String.format(labels[i], currency);
        }
        return returnLabels;
    }

    public String getTextLabel(Context context, String currency) {
        // A null currency falls back to the default currency held by PreferencesHelper.
        if (currency == null) {
            currency = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
        }
        return context.getString(textId, currency);
    }
}
