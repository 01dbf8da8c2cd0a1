/*
 * Converts fuel, distance, speed, price and reimbursement-rate values between the stored units
 * (kilometres, litres, price per litre, litres per 100 km) and the units set in the user's
 * preferences, and turns them into text or back. Display methods convert first (getUser* or
 * getDistanceConverted) and then format through getFormattedDouble, which takes its NumberFormat
 * from NumberFormatHelper by FieldType. Entry methods go the other way: parseNumber turns form
 * text into a Number, and a store* method applies the inverse factor. Every conversion except fuel
 * efficiency reads the preference holder on each call, so a changed preference applies from the
 * next call; fuel efficiency gets its unit from FuelConsumptionUnit instead.
 */
package com.valbeno.android.utils;

import android.util.Log;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.SpeedUnitE;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;
import com.valbeno.android.mycar.preferences.FuelQuantityUnit;
import com.valbeno.android.mycar.preferences.RateCostUnit;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * All members are static and there are no mutable fields, so the constants are the only shared
 * state.
 */
public class ConverterUtils {
    /**
     * Log tag for the debug message parseNumber writes when text cannot be parsed.
     */
    private static final String TAG = "ConverterUtils";

    // Conversion values - do not change!
    public static final double KMS_TO_MILES = 1.609344000000865;
    /**
     * Multiplied into kilometre values to get miles, e.g. 100 km × 0.621371192237 = 62.137 miles,
     * and divided out again when storing; reimbursement rates use it in the same two directions.
     */
    public static final double MILES_TO_KMS = 0.621371192237;
    /**
     * Litres in one UK gallon: quantities and prices are divided or multiplied by it depending on
     * direction, e.g. 10 UK gallons × 4.54609188 = 45.46 litres stored.
     */
    public static final double GALLON_UK_TO_LITRE = 4.54609188;
    /**
     * Litres in one US gallon; used like the UK factor, and also in the hours-per-gallon and
     * kilometres-per-US-gallon fuel efficiency branches.
     */
    public static final double GALLON_US_TO_LITRE = 3.78541178;
    /**
     * Numerator for storing miles per litre: 62.137 / mpl gives litres per 100 km, e.g. 20 mpl →
     * 3.107 L/100 km.
     */
    private static final double CONSUPMPTION_MILES_PER_LITRE_TO_LITRE_PER_100KMS = 62.1371192237;

    /**
     * Same numerator for the display direction; k / x reverses itself, so 3.107 L/100 km shows as
     * 20 miles per litre.
     */
    private static final double CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_LITRE = 62.1371192237;
    private static final double CONSUPMPTION_LITRE_PER_100KMS_TO_LITRES_PER_MILE = 0.00621371192237;

    /**
     * Divided by litres per 100 km to show US mpg, and divided by mpg to store, since k / x
     * reverses itself; e.g. 5 L/100 km → 47.04 mpg US.
     */
    private static final double CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_GALLON_US = 235.21458308465841;
    /**
     * UK counterpart: 282.481 / 5 L/100 km = 56.50 mpg UK, and 282.481 / 56.50 gives back about 5.
     */
    private static final double CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_GALLON_UK = 282.48105314945445;

    /**
     * Equals 100 × GALLON_US_TO_LITRE, so 378.54 / litres per 100 km gives kilometres per US
     * gallon, e.g. 10 → 37.85; storing computes the same value as 100 / (x / 3.785).
     */
    private static final double CONSUPMPTION_LITRE_PER_100KMS_TO_KMS_PER_GALLON_US = 378.54117799999995;

    /**
     * Multiplies litres per 100 km into litres per 100 miles, e.g. 5 × 1.609344 = 8.047; storing
     * divides by KMS_TO_MILES, which holds the same value.
     */
    private static final double CONSUPMPTION_LITRE_PER_100KMS_TO_LITRES_PER_100MILES = 1.609344000000865;
    private static final double CONSUPMPTION_LITRES_PER_MILE_TO_LITRE_PER_100KMS = 0.01609344000000865;

    /**
     * Applied to speeds held in km/h when the preference is MPH: multiplied on display and divided
     * on store.
     */
    private static final double MPH_TO_KMH = 0.621371192237;

    /**
     * Rounds to a whole number with thousands separators in the default locale; the DecimalFormat
     * usually returned by getInstance rounds half-even by default, so 1234.5 gives "1,234" and
     * 1235.5 gives "1,236" in an English locale.
     */
    public static String formatCostRoundedWithSeparator(double amount) {
        // Zero is treated as no value and shown blank; the same check recurs in most format
        // methods below, while formatUserAccuracy, formatUserAltitude and formatUserDistance
        // return "0" instead.
        if (0d == amount) {
            return StringUtils.EMPTY;
        } else {
            // A fresh instance is built on each call, so the settings below never touch formats
            // obtained elsewhere.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumIntegerDigits(1);
            numberFormat.setMaximumFractionDigits(0);
            numberFormat.setGroupingUsed(true);

            return numberFormat.format(amount);
        }
    }

    /**
     * Formats without grouping separators.
     */
    public static String formatFieldType(double value, FieldType type) {
        return formatFieldType(value, type, false);
    }

    /**
     * Blanks zero, otherwise formats with no unit conversion, so the caller must pass a value
     * already in display units.
     */
    public static String formatFieldType(double value, FieldType type, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            return getFormattedDouble(value, type, grouping);
        }
    }

    /**
     * Like formatCostRoundedWithSeparator but without grouping, so 1234.5 gives "1234".
     */
    public static String formatNoDecimal(double value) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumIntegerDigits(1);
            numberFormat.setMaximumFractionDigits(0);
            numberFormat.setGroupingUsed(false);

            return numberFormat.format(value);
        }
    }

    /**
     * The " %" suffix is added only when grouping is true; with grouping false the bare formatted
     * number is returned.
     */
    public static String formatPercent(double value, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            String result = getFormattedDouble(value, FieldType.PERCENT, grouping);
            if (grouping) {
                result = result + " %";
            }
            return result;
        }
    }

    /**
     * Returns "0" for zero rather than blank and converts nothing, so the value must already be in
     * display units.
     */
    public static String formatUserAccuracy(double value, boolean grouping) {
        return (0d == value) ? "0" : getFormattedDouble(value, FieldType.ACCURACY_METERS, grouping);
    }

    /**
     * Same zero-to-"0" rule as formatUserAccuracy, using the ALTITUDE format.
     */
    public static String formatUserAltitude(double value, boolean grouping) {
        return (0d == value) ? "0" : getFormattedDouble(value, FieldType.ALTITUDE, grouping);
    }


    /**
     * Same zero-to-"0" rule; unlike getFormattedDistance, no unit conversion happens here.
     */
    public static String formatUserDistance(double value, boolean grouping) {
        return (0d == value) ? "0" : getFormattedDouble(value, FieldType.DISTANCE, grouping);
    }

    /**
     * Formats a price already in display units; getFormattedPrice is the variant that converts
     * from the stored per-litre value first.
     */
    public static String formatUserFuelPrice(double value, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            return getFormattedDouble(value, FieldType.FUEL_PRICE, grouping);
        }
    }

    /**
     * Formats a quantity already in display units; getFormattedQuantity converts from litres
     * first.
     */
    public static String formatUserQuantity(double value, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            return getFormattedDouble(value, FieldType.QUANTITY, grouping);
        }
    }

    /**
     * @param value The distance in raw format (kilometres) to be converted to the given or current user units
     * @param distanceUnitE The distance unit to convert to; DEFAULT uses the user's preference
     * @return The converted distance
     */
    public static double getDistanceConverted(double value, DistanceUnitE distanceUnitE) {
        // The preference is read on every call, even when an explicit unit then overrides it.
        DistanceUnitE currentDistanceUnitE = PreferencesHelper.getInstance().getHolder().getDistanceUnit();
        // DEFAULT means use the preference; any other unit overrides it.
        currentDistanceUnitE = DistanceUnitE.DEFAULT.equals(distanceUnitE) ? currentDistanceUnitE : distanceUnitE;
        // Only MILES converts, e.g. 100 km → 62.137; every other unit, HOURS included, returns the
        // value unchanged.
        value = DistanceUnitE.MILES == currentDistanceUnitE ? value * MILES_TO_KMS : value;
        return value;
    }

    /**
     * No conversion and no zero check, so zero is formatted by the COST_DEFAULT_CURRENCY format
     * rather than blanked.
     */
    public static String getFormattedCostDefaultCurrency(double rawCost, boolean grouping) {
        return getFormattedDouble(rawCost, FieldType.COST_DEFAULT_CURRENCY, grouping);
    }

    /**
     * @param value The distance in raw format (kilometres) to be formatted for current user units
     * @param grouping Indicate if grouping symbol for thousands (commas) must be used
     * @return The formatted string
     */
    public static String getFormattedDistance(double value, DistanceUnitE distanceUnitE, boolean grouping) {
        // Zero is checked before conversion, so a zero input is blank whatever the unit.
        if (0 == value) {
            return StringUtils.EMPTY;
        } else {
            // Shares getDistanceConverted with the rounded variant; only the FieldType passed to
            // the formatter differs.
            value = getDistanceConverted(value, distanceUnitE);
            return getFormattedDouble(value, FieldType.DISTANCE, grouping);
        }
    }

    /**
     * Gets the formatted distance according to the default units
     *
     * @param value
     * @param grouping
     * @return
     */
    public static String getFormattedDistance(double value, boolean grouping) {
        // DEFAULT makes the conversion follow the user's distance preference.
        return getFormattedDistance(value, DistanceUnitE.DEFAULT, grouping);
    }

    /**
     * @param value The distance in raw format (kilometres) to be formatted for current user units
     * @param grouping Indicate if grouping symbol for thousands (commas) must be used
     * @return The formatted string
     */
    public static String getFormattedDistanceRounded(double value, DistanceUnitE distanceUnitE, boolean grouping) {
        if (0 == value) {
            return StringUtils.EMPTY;
        } else {
            value = getDistanceConverted(value, distanceUnitE);
            // The precision of the rounded output comes from the DISTANCE_ROUNDED format supplied
            // by NumberFormatHelper.
            return getFormattedDouble(value, FieldType.DISTANCE_ROUNDED, grouping);
        }
    }

    /**
     * Central formatting step: the NumberFormat is looked up on each call by type and grouping, so
     * digits, rounding and locale are decided there; this method never converts units or
     * special-cases zero.
     */
    public static String getFormattedDouble(double value, FieldType type, boolean grouping) {
        NumberFormat numberFormat = NumberFormatHelper.getNumberFormat(type, grouping);
        return numberFormat.format(value);
    }

    public static String getFormattedFuelConsumption(double fuelConsumption, boolean grouping, DistanceUnitE distanceUnitE) {
        if (0d == fuelConsumption) {
            return StringUtils.EMPTY;
        } else {
            // The target unit is chosen from the given distance unit through FuelConsumptionUnit,
            // not from the distance preference directly.
            double value = getUserFuelEfficiency(fuelConsumption, distanceUnitE);
            return getFormattedDouble(value, FieldType.FUEL_EFFICIENCY, grouping);
        }
    }

    public static String getFormattedInteger(int integer) {
        // Always grouped, and zero is formatted rather than blanked.
        return NumberFormatHelper.getNumberFormat(FieldType.INTEGER, true).format(integer);
    }

    public static String getFormattedPrice(double value, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            // Stored prices are per litre; this turns them into the preferred price unit before
            // formatting.
            value = getUserFuelPrice(value);
            return getFormattedDouble(value, FieldType.FUEL_PRICE, grouping);
        }
    }

    public static String getFormattedQuantity(double value, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            // Same conversion as getUserFuelQuantity, written inline: litres are divided by litres
            // per gallon, e.g. 45.46 L → 10 UK gallons; any other unit passes through.
            FuelQuantityUnit fuelQuantityUnit = PreferencesHelper.getInstance().getHolder().getFuelQuantityUnit();
            if (FuelQuantityUnit.GALLONS_UK == fuelQuantityUnit) {
                value = value / GALLON_UK_TO_LITRE;
            } else if (FuelQuantityUnit.GALLONS_US == fuelQuantityUnit) {
                value = value / GALLON_US_TO_LITRE;
            }

            return getFormattedDouble(value, FieldType.QUANTITY, grouping);
        }
    }

    /**
     * Gets distance in the same units in the database, without conversion
     *
     * @param rawDistance
     * @return
     */
    public static String getFormattedRawDistance(double rawDistance) {
        // Formats the value as stored, with no preference lookup and no zero blanking.
        return getFormattedDouble(rawDistance, FieldType.DISTANCE, false);
    }

    public static String getFormattedSpeed(double value, boolean grouping) {
        if (0d == value) {
            return StringUtils.EMPTY;
        } else {
            // Stored speeds are km/h; getUserSpeed applies the MPH preference.
            value = getUserSpeed(value);
            return getFormattedDouble(value, FieldType.SPEED, grouping);
        }
    }

    /**
     * Converts the distance in default currency, to the current distance unit used by user, so it can be showed in GUI
     *
     * @param distanceToBeConverted The distance in raw format (kilometres) to be converted to current user units
     * @return The distance in the current user units, ready to be formatted
     */
    public static double getUserDistance(double distanceToBeConverted) {
        // DEFAULT defers to the user's distance preference.
        return getUserDistance(distanceToBeConverted, DistanceUnitE.DEFAULT);
    }

    public static double getUserDistance(double distanceToBeConverted, DistanceUnitE currentDistanceUnitE) {
        double outputDistance;
        // HOURS returns before the preference is read, so time-based values come back as given.
        if (DistanceUnitE.HOURS.equals(currentDistanceUnitE)) {
            // do not convert Time Unit
            outputDistance = distanceToBeConverted;
        } else {
            DistanceUnitE currentFormatDistanceUnitE = PreferencesHelper.getInstance().getHolder().getDistanceUnit();
            currentFormatDistanceUnitE = DistanceUnitE.DEFAULT.equals(currentDistanceUnitE) ? currentFormatDistanceUnitE : currentDistanceUnitE;
            // Same DEFAULT-or-override rule as getDistanceConverted; only MILES multiplies by
            // MILES_TO_KMS.
            outputDistance = DistanceUnitE.MILES == currentFormatDistanceUnitE ? distanceToBeConverted * MILES_TO_KMS : distanceToBeConverted;
        }
        return outputDistance;
    }


    /**
     * @param fuelConsumption The fuel consumption in raw format (litres per 100 kilomteres) to be converted to current user units
     * @return The fuel consumption in current user units
     */
    public static double getUserFuelEfficiency(double fuelConsumption, DistanceUnitE distanceUnitE) {
        // Zero is returned as is, so the reciprocal branches below never divide by zero or return
        // Infinity.
        if (0d == fuelConsumption) {
            return fuelConsumption;
        } else {
            // Each branch maps litres per 100 km to the unit FuelConsumptionUnit picks for the
            // distance unit; a unit with no branch returns the input unchanged.
            FuelConsumptionUnit fuelConsumptionUnit = FuelConsumptionUnit.getFuelConsumptionUnit(distanceUnitE);

            if (FuelConsumptionUnit.MILES_PER_GALLON_UK == fuelConsumptionUnit) {
                fuelConsumption = CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_GALLON_UK / fuelConsumption;
            } else if (FuelConsumptionUnit.MILES_PER_GALLON_US == fuelConsumptionUnit) {
                fuelConsumption = CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_GALLON_US / fuelConsumption;
            } else if (FuelConsumptionUnit.KMS_PER_LITRE == fuelConsumptionUnit) {
                // 100 km divided by litres per 100 km gives kilometres per litre, e.g. 5 → 20
                // km/L.
                fuelConsumption = 100d / fuelConsumption;
            } else if (FuelConsumptionUnit.KMS_PER_GALLON_US == fuelConsumptionUnit) {
                fuelConsumption = CONSUPMPTION_LITRE_PER_100KMS_TO_KMS_PER_GALLON_US / fuelConsumption;
            } else if (FuelConsumptionUnit.MILES_PER_LITRE == fuelConsumptionUnit) {
                fuelConsumption = CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_LITRE / fuelConsumption;
            } else if (FuelConsumptionUnit.LITRES_PER_MILE == fuelConsumptionUnit) {
                // Litres per 100 km × 1.609344 / 100 gives litres per mile, e.g. 5 → 0.0805.
                fuelConsumption = fuelConsumption * KMS_TO_MILES / 100d;
            } else if (FuelConsumptionUnit.LITRES_PER_100MILES == fuelConsumptionUnit) {
                fuelConsumption = fuelConsumption * CONSUPMPTION_LITRE_PER_100KMS_TO_LITRES_PER_100MILES;
            } else if (FuelConsumptionUnit.LITRES_PER_MIL == fuelConsumptionUnit) {
                // Divides by 10, e.g. 5 → 0.5.
                fuelConsumption = fuelConsumption / 10;
            } else if (FuelConsumptionUnit.HOURS_PER_GALLON_US == fuelConsumptionUnit) {
                // Reciprocal of the stored value scaled by 100 and by litres per US gallon, e.g.
                // 10 → 37.85.
                fuelConsumption = (100d / fuelConsumption) * GALLON_US_TO_LITRE;
            } else if (FuelConsumptionUnit.HOURS_PER_GALLON_UK == fuelConsumptionUnit) {
                fuelConsumption = (100d / fuelConsumption) * GALLON_UK_TO_LITRE;
            } else if (FuelConsumptionUnit.HOURS_PER_LITRE == fuelConsumptionUnit) {
                // Reciprocal scaled by 100, e.g. 4 → 25.
                fuelConsumption = 100 / fuelConsumption;
            } else if (FuelConsumptionUnit.LITRE_PER_HOUR == fuelConsumptionUnit) {
                // Plain division by 100, e.g. 250 → 2.5; storeUserFuelEfficiency multiplies by 100
                // to reverse it.
                fuelConsumption = fuelConsumption / 100;
            }

            return fuelConsumption;
        }
    }


    public static double getUserFuelPrice(double price) {
        // Starts from the stored per-litre price, so a unit with no branch below returns it
        // unchanged.
        double resultPrice = price;
        FuelPriceUnit currentFuelPriceUnit = PreferencesHelper.getInstance().getHolder().getFuelPriceUnit();
        if (FuelPriceUnit.CENTS_PER_LITRE == currentFuelPriceUnit) {
            // Per litre to cents per litre, e.g. 1.459 → 145.9.
            resultPrice = price * 100;
        } else if (FuelPriceUnit.PER_GALLON_US == currentFuelPriceUnit) {
            // Price per litre × litres per gallon gives price per gallon, e.g. 1.50 → 5.678 per US
            // gallon.
            resultPrice = price * GALLON_US_TO_LITRE;
        } else if (FuelPriceUnit.PER_GALLON_UK == currentFuelPriceUnit) {
            resultPrice = price * GALLON_UK_TO_LITRE;
        }

        return resultPrice;
    }

    public static double getUserFuelQuantity(double fuelQuantity) {
        // Stored quantities are litres; gallon preferences divide by litres per gallon, and any
        // other unit passes through.
        FuelQuantityUnit currentFuelQuantityUnit = PreferencesHelper.getInstance().getHolder().getFuelQuantityUnit();

        if (FuelQuantityUnit.GALLONS_UK == currentFuelQuantityUnit) {
            fuelQuantity = fuelQuantity / GALLON_UK_TO_LITRE;
        } else if (FuelQuantityUnit.GALLONS_US == currentFuelQuantityUnit) {
            fuelQuantity = fuelQuantity / GALLON_US_TO_LITRE;
        }
        return fuelQuantity;
    }

    public static double getUserReimbursmentRate(double reimbursmentRate, DistanceUnitE distanceUnitE) {
        RateCostUnit currentReimbursmentRate = PreferencesHelper.getInstance().getHolder().getRateCostUnit();
        // The given distance unit wins when it is non-null, not DEFAULT and carries its own rate
        // unit; otherwise the preference applies, so a null distanceUnitE is accepted.
        currentReimbursmentRate = null != distanceUnitE && !DistanceUnitE.DEFAULT.equals(distanceUnitE) && null != distanceUnitE.getRateCostUnit() ? distanceUnitE.getRateCostUnit() : currentReimbursmentRate;

        if (RateCostUnit.PER_MILE == currentReimbursmentRate) {
            // Multiplies the stored rate by MILES_TO_KMS, e.g. 0.50 → 0.3107;
            // storeReimbursmentRate divides by the same factor, so the two round-trip.
            reimbursmentRate = reimbursmentRate * MILES_TO_KMS;
        }
        return reimbursmentRate;
    }


    public static String getUserReimbursmentRate(double reimbursmentRate, DistanceUnitE distanceUnitE, boolean grouping) {
        String formattedRate;
        // Zero is blanked before any conversion; unlike the two-argument overload this returns
        // text.
        if (0d == reimbursmentRate) {
            formattedRate = StringUtils.EMPTY;
        } else {
            reimbursmentRate = getUserReimbursmentRate(reimbursmentRate, distanceUnitE);
            formattedRate = getFormattedDouble(reimbursmentRate, FieldType.REIUMBURSED_RATE, grouping);
        }
        return formattedRate;
    }

    public static double getUserSpeed(double speedToBeConverted) {
        double outputSpeed;

        // Converts from km/h to mph when the user prefers mph
        SpeedUnitE speedUnitE = PreferencesHelper.getInstance().getHolder().getSpeedUnit();
        // For example 100 km/h → 62.137 mph; any other speed unit passes through.
        outputSpeed = SpeedUnitE.MPH == speedUnitE ? speedToBeConverted * MPH_TO_KMH : speedToBeConverted;

        return outputSpeed;
    }

    /**
     * Methods to be used for parsing user entry on GUI forms.
     */


    public static double parseDistance(String distance) {
        // A null Number from parseNumber (null, empty or unparsable text) becomes 0, so callers
        // cannot tell a blank field from an entered zero.
        Number number = parseNumber(distance, FieldType.DISTANCE);
        if (null != number) {
            // Reading through toString treats every Number subclass the parser returns alike, e.g.
            // Long 12 → "12" → 12.0.
            return Double.valueOf(number.toString());
        } else {
            return 0d;
        }
    }

    /**
     * Same null-to-0 rule as parseDistance, with the format chosen by fieldType.
     */
    public static double parseDoublePrimitive(String value, FieldType fieldType) {
        Number number = parseNumber(value, fieldType);
        if (null != number) {
            return Double.valueOf(number.toString());
        } else {
            return 0;
        }
    }

    /**
     * Behaves exactly like parseDoublePrimitive.
     */
    public static double parseFieldType(String value, FieldType fieldType) {
        Number number = parseNumber(value, fieldType);
        if (null != number) {
            return Double.valueOf(number.toString());
        } else {
            return 0;
        }
    }

    /**
     * Parsing step behind every method here that takes text. Null or empty text skips the parser
     * and returns null; otherwise the format for the field type with grouping false is used.
     * NumberFormat.parse reads from the start and stops at the first character it cannot use, so
     * "12abc" yields 12, while text with no leading number throws ParseException, logged at debug
     * level and turned into null.
     */
    private static Number parseNumber(String value, FieldType fieldType) {
        Number number = null;
        if (null != value && !"".equals(value)) {
            try {
                NumberFormat numberFormat = NumberFormatHelper.getNumberFormat(fieldType, false);
                number = numberFormat.parse(value);
            } catch (ParseException e) {
                Log.d(TAG, "Cannot parse[" + value + "] with ENGLISH locale", e);
            }
        }
        return number;
    }

    /**
     * Parses with the FUEL_PRICE format but converts nothing; storePrice(String) also converts to
     * per litre.
     */
    public static double parsePrice(String price) {
        Number number = parseNumber(price, FieldType.FUEL_PRICE);

        if (null != number) {
            return Double.valueOf(number.toString());
        } else {
            return 0;
        }
    }

    /**
     * Converts the distance introduced by user in the GUI form to raw distance in default currency, so it can be saved in the db
     *
     * @param currentDistance The distance in current user units to be converted to default currency
     * @return The distance in default currency, ready to be saved in the db
     */
    public static double storeDistance(double currentDistance) {
        // DEFAULT defers to the user's distance preference.
        return storeDistance(currentDistance, DistanceUnitE.DEFAULT);
    }

    public static double storeDistance(double currentDistance, DistanceUnitE currentDistanceUnitE) {
        DistanceUnitE currentFormatDistanceUnitE = PreferencesHelper.getInstance().getHolder().getDistanceUnit();
        currentFormatDistanceUnitE = DistanceUnitE.DEFAULT.equals(currentDistanceUnitE) ? currentFormatDistanceUnitE : currentDistanceUnitE;
        // Inverse of getUserDistance: miles are divided by MILES_TO_KMS, e.g. 62.137 → 100 km.
        currentDistance = DistanceUnitE.MILES == currentFormatDistanceUnitE ? currentDistance / MILES_TO_KMS : currentDistance;

        return currentDistance;
    }

    public static double storeDistance(String currentDistance) {
        return storeDistance(currentDistance, DistanceUnitE.DEFAULT);
    }

    /**
     * @param currentDistance The distance in current user units to be converted to default currency
     * @return The distance in default currency, ready to be saved in the db
     */
    public static double storeDistance(String currentDistance, DistanceUnitE distanceUnitE) {
        // Unparsable or empty text gives 0 rather than an error.
        Number number = parseNumber(currentDistance, FieldType.DISTANCE);
        double resultDistance = 0d;
        if (null != number) {
            Double aux = Double.valueOf(number.toString());
            if (null != aux) {
                resultDistance = storeDistance(aux, distanceUnitE);
            }
        }

        return resultDistance;
    }

    /**
     * Inverse of getUserFuelPrice: cents are divided by 100 and per-gallon prices by litres per
     * gallon, e.g. 5.678 per US gallon → 1.50 per litre.
     */
    public static double storePrice(double currentPrice) {
        FuelPriceUnit currentFuelPriceUnit = PreferencesHelper.getInstance().getHolder().getFuelPriceUnit();
        if (FuelPriceUnit.CENTS_PER_LITRE == currentFuelPriceUnit) {
            currentPrice = currentPrice / 100;
        } else if (FuelPriceUnit.PER_GALLON_US == currentFuelPriceUnit) {
            currentPrice = currentPrice / GALLON_US_TO_LITRE;
        } else if (FuelPriceUnit.PER_GALLON_UK == currentFuelPriceUnit) {
            currentPrice = currentPrice / GALLON_UK_TO_LITRE;
        }

        return currentPrice;
    }

    /**
     * Unlike the other text store methods, returns null, not 0, when the text is null, empty or
     * unparsable, so callers must check before unboxing; the unit conversion repeats
     * storePrice(double) inline.
     */
    public static Double storePrice(String currentPrice) {
        Double resultPrice = null;
        if (StringUtils.isNotEmpty(currentPrice)) {
            Number number = parseNumber(currentPrice, FieldType.FUEL_PRICE);
            if (null != number) {
                FuelPriceUnit currentFuelPriceUnit = PreferencesHelper.getInstance().getHolder().getFuelPriceUnit();
                resultPrice = Double.valueOf(number.toString());
                if (null != resultPrice) {
                    if (FuelPriceUnit.CENTS_PER_LITRE == currentFuelPriceUnit) {
                        resultPrice = resultPrice / 100;
                    } else if (FuelPriceUnit.PER_GALLON_US == currentFuelPriceUnit) {
                        resultPrice = resultPrice / GALLON_US_TO_LITRE;
                    } else if (FuelPriceUnit.PER_GALLON_UK == currentFuelPriceUnit) {
                        resultPrice = resultPrice / GALLON_UK_TO_LITRE;
                    }
                }

            }
        }
        return resultPrice;
    }

    /**
     * Inverse of getUserFuelQuantity: gallons are multiplied up to litres, e.g. 10 US gallons →
     * 37.854 L.
     */
    public static double storeQuantity(double currentQuantity) {
        FuelQuantityUnit currentFuelQuantityUnit = PreferencesHelper.getInstance().getHolder().getFuelQuantityUnit();
        if (FuelQuantityUnit.GALLONS_UK == currentFuelQuantityUnit) {
            currentQuantity = currentQuantity * GALLON_UK_TO_LITRE;
        } else if (FuelQuantityUnit.GALLONS_US == currentFuelQuantityUnit) {
            currentQuantity = currentQuantity * GALLON_US_TO_LITRE;
        }

        return currentQuantity;
    }

    public static double storeQuantity(String currentQuantity) {
        // The preference is read before parsing, even when the text then fails to parse and 0 is
        // returned.
        FuelQuantityUnit currentFuelQuantityUnit = PreferencesHelper.getInstance().getHolder().getFuelQuantityUnit();
        double resultQuantity = 0d;

        Number number = parseNumber(currentQuantity, FieldType.QUANTITY);
        if (null != number) {
            Double aux = Double.valueOf(number.toString());

            if (null != aux) {
                if (FuelQuantityUnit.GALLONS_UK == currentFuelQuantityUnit) {
                    resultQuantity = aux * GALLON_UK_TO_LITRE;
                } else if (FuelQuantityUnit.GALLONS_US == currentFuelQuantityUnit) {
                    resultQuantity = aux * GALLON_US_TO_LITRE;
                } else {
                    resultQuantity = aux;
                }
            }
        }

        return resultQuantity;
    }


    public static double storeReimbursmentRate(String currentReimbursmentRate, DistanceUnitE distanceUnitE) {
        double resultReimbursmentRate = 0;

        // Empty or unparsable text returns 0 and skips the unit lookup.
        Number number = parseNumber(currentReimbursmentRate, FieldType.REIUMBURSED_RATE);
        if (null != number) {
            RateCostUnit currentReimbursmentRateUnit = PreferencesHelper.getInstance().getHolder().getRateCostUnit();
            // Same override rule as getUserReimbursmentRate, so a rate is stored under the same
            // unit choice used to display it.
            currentReimbursmentRateUnit = null != distanceUnitE && !DistanceUnitE.DEFAULT.equals(distanceUnitE) && null != distanceUnitE.getRateCostUnit() ? distanceUnitE.getRateCostUnit() : currentReimbursmentRateUnit;

            Double aux = Double.valueOf(number.toString());
            if (null != aux) {
                if (RateCostUnit.PER_MILE == currentReimbursmentRateUnit) {
                    // Divides by MILES_TO_KMS, reversing the display multiplication, e.g. 0.3107 →
                    // 0.50.
                    resultReimbursmentRate = aux / MILES_TO_KMS;
                } else {
                    resultReimbursmentRate = aux;
                }
            }
        }

        return resultReimbursmentRate;
    }

    public static double storeSpeed(double speedToBeConverted) {
        SpeedUnitE speedUnitE = PreferencesHelper.getInstance().getHolder().getSpeedUnit();
        // Inverse of getUserSpeed: mph divided by MPH_TO_KMH gives km/h, e.g. 62.137 → 100.
        speedToBeConverted = SpeedUnitE.MPH == speedUnitE ? speedToBeConverted / MPH_TO_KMH : speedToBeConverted;
        return speedToBeConverted;
    }

    public static double storeSpeed(String speed) {
        double resultSpeed = 0;

        // Empty or unparsable text gives 0.
        Number number = parseNumber(speed, FieldType.SPEED);
        if (null != number) {
            Double aux = Double.valueOf(number.toString());
            if (null != aux) {
                resultSpeed = storeSpeed(aux);
            }
        }

        return resultSpeed;
    }

    /**
     * @param fuelEfficiency The fuel consumption in current user units to be converted to default currency
     * @return The fuel efficiency in raw format (litres per 100 kilomteres), ready to be saved in the db
     */
    public static double storeUserFuelEfficiency(double fuelEfficiency, DistanceUnitE distanceUnitE) {
        // Inverse of getUserFuelEfficiency for each unit, returning litres per 100 km. The k / x
        // forms reverse themselves, which is why the mpg, km-per-litre and hours branches repeat
        // the display formula. There is no zero guard here, so zero on those branches yields
        // Infinity in double arithmetic rather than an exception.
        FuelConsumptionUnit fuelConsumptionUnit = FuelConsumptionUnit.getFuelConsumptionUnit(distanceUnitE);

        if (FuelConsumptionUnit.MILES_PER_GALLON_UK == fuelConsumptionUnit) {
            return CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_GALLON_UK / fuelEfficiency;
        } else if (FuelConsumptionUnit.MILES_PER_GALLON_US == fuelConsumptionUnit) {
            return CONSUPMPTION_LITRE_PER_100KMS_TO_MILES_PER_GALLON_US / fuelEfficiency;
        } else if (FuelConsumptionUnit.KMS_PER_LITRE == fuelConsumptionUnit
                || FuelConsumptionUnit.HOURS_PER_LITRE == fuelConsumptionUnit) {
            return 100d / fuelEfficiency;
        } else if (FuelConsumptionUnit.KMS_PER_GALLON_US == fuelConsumptionUnit) {
            // Equal to 378.54 / x, matching the KMS_PER_GALLON_US display constant, e.g. 37.85 km
            // per US gallon → 10 L/100 km.
            return 100d / (fuelEfficiency / GALLON_US_TO_LITRE);
        } else if (FuelConsumptionUnit.MILES_PER_LITRE == fuelConsumptionUnit) {
            return CONSUPMPTION_MILES_PER_LITRE_TO_LITRE_PER_100KMS / fuelEfficiency;
        } else if (FuelConsumptionUnit.LITRES_PER_MILE == fuelConsumptionUnit) {
            // Reverses the display step x × 1.609344 / 100, e.g. 0.0805 → 5.0.
            return fuelEfficiency * 100d / KMS_TO_MILES;
        } else if (FuelConsumptionUnit.LITRES_PER_100MILES == fuelConsumptionUnit) {
            return fuelEfficiency / KMS_TO_MILES;
        } else if (FuelConsumptionUnit.LITRES_PER_MIL == fuelConsumptionUnit) {
            // Reverses the division by 10 used for display.
            return fuelEfficiency * 10;
        } else if (FuelConsumptionUnit.HOURS_PER_GALLON_US == fuelConsumptionUnit) {
            return ((100d / fuelEfficiency) * GALLON_US_TO_LITRE);
        } else if (FuelConsumptionUnit.HOURS_PER_GALLON_UK == fuelConsumptionUnit) {
            return ((100d / fuelEfficiency) * GALLON_UK_TO_LITRE);
        } else if (FuelConsumptionUnit.LITRE_PER_HOUR == fuelConsumptionUnit) {
            // Reverses the division by 100 used for display.
            return fuelEfficiency * 100;
        } else {
            // Units with no branch are taken to be already in the stored unit.
            return fuelEfficiency;
        }
    }


    public static double storeUserFuelEfficiency(String fuelEfficiency, DistanceUnitE distanceUnitE) {
        double result = 0;
        // Empty or unparsable text returns 0 without conversion.
        Number number = parseNumber(fuelEfficiency, FieldType.FUEL_EFFICIENCY);
        if (null != number) {
            Double aux = Double.valueOf(number.toString());
            if (null != aux) {
                result = storeUserFuelEfficiency(aux, distanceUnitE);
            }
        }

        return result;
    }


}
