package com.valbeno.android.utils;

/**
 * Kinds of numeric field, each with its own number format (see NumberFormatHelper).
 */
public enum FieldType {
    ACCURACY_METERS, ALTITUDE, COST_DEFAULT_CURRENCY, COST_POSITION_CURRENCY, COST_ROUNDED, DISTANCE,
    DISTANCE_ROUNDED, FUEL_EFFICIENCY, FUEL_PRICE, INTEGER, PERCENT, POSITION_CURRENCY_RATE, QUANTITY,
    REIUMBURSED_RATE, SPEED
}
