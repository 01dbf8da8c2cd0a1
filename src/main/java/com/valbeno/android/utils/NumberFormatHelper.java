/*
 * Builds a new NumberFormat in the default locale for a FieldType. The maximum fraction digits
 * come from the user preferences for fuel price and quantity, and are 0 for rounded and integer
 * fields, 6 for currency rates and 2 otherwise.
 */
package com.valbeno.android.utils;

import com.valbeno.android.mycar.application.PreferencesHelper;

import java.text.NumberFormat;

public class NumberFormatHelper {

    /**
     * @return a number format (default locale) for the field type, used to format and to parse
     */
    public static NumberFormat getNumberFormat(FieldType type, boolean grouping) {
        int digits;
        switch (type) {
            case FUEL_PRICE:
                digits = PreferencesHelper.getInstance().getHolder().getFuelPriceDecimalDigits();
                break;
            case QUANTITY:
                digits = PreferencesHelper.getInstance().getHolder().getFuelQuantityDecimalDigits();
                break;
            case COST_ROUNDED:
            case DISTANCE_ROUNDED:
            case INTEGER:
                digits = 0;
                break;
            case POSITION_CURRENCY_RATE:
                digits = 6;
                break;
            default:
                digits = 2;
                break;
        }
        // A new instance is made on every call, so callers may change it without affecting one
        // another.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumIntegerDigits(1);
        numberFormat.setMaximumFractionDigits(digits);
        // Only the two cost types keep trailing zeros. With 2 digits, 5 formats as "5.00" for a
        // cost but as "5" for a distance (in a locale that uses a dot).
        numberFormat.setMinimumFractionDigits(type == FieldType.COST_DEFAULT_CURRENCY
                || type == FieldType.COST_POSITION_CURRENCY ? digits : 0);
        numberFormat.setGroupingUsed(grouping);
        return numberFormat;
    }
}
