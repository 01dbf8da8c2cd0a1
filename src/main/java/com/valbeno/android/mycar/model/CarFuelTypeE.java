/*
 * Enumerates car fuel setups. Each has a stable int value used for storage and parsing, a primary
 * and optional secondary FuelTypeE, bi-fuel and dual-fuel flags, and an optional label resource.
 * The constructor used sets the flags: one fuel means simple; two fuels means bi-fuel; two fuels
 * with the boolean argument means dual-fuel and never bi-fuel. valueOf(int) maps stored values
 * back, getAllStrings builds labels in declaration order, and getAllBiFuelIdsForQuery builds a
 * parenthesised id list.
 */
package com.valbeno.android.mycar.model;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;

import java.util.ArrayList;
import java.util.List;

public enum CarFuelTypeE {
    PETROL_ONLY(0, FuelTypeE.PETROL),
    PETROL_GPL(1, FuelTypeE.GPL, FuelTypeE.PETROL),
    PETROL_CNG(2, FuelTypeE.CNG, FuelTypeE.PETROL),
    DIESEL_ONLY(3, FuelTypeE.DIESEL),
    DIESEL_GPL(4, FuelTypeE.GPL, FuelTypeE.DIESEL),
    DIESEL_CNG(5, FuelTypeE.CNG, FuelTypeE.DIESEL),
    FLEXIBLE(6, FuelTypeE.FLEX),
    /**
     * The five-argument constructor makes this dual-fuel rather than bi-fuel. So isSimpleFuel is
     * true here even though a secondary fuel is set, and its label comes from textId.
     */
    FLEXIBLE_MANUAL(7, FuelTypeE.PETROL, FuelTypeE.ETHANOL, true, R.string.fuel_flex_manual),
    /**
     * The four-argument constructor makes this bi-fuel, with its own label resource.
     */
    HYBRID(8, FuelTypeE.PETROL, FuelTypeE.ELECTRICITY, R.string.fuel_hybrid),
    ELECTRIC(9, FuelTypeE.ELECTRICITY),
    DIESEL_ADBLUE(10, FuelTypeE.DIESEL, FuelTypeE.ADBLUE),
    ETHANOL_ONLY(11, FuelTypeE.ETHANOL),
    PETROL_ETHANOL(12, FuelTypeE.ETHANOL, FuelTypeE.PETROL);

    private final FuelTypeE primaryFuelType;
    private final FuelTypeE secondaryFuelType;
    private final boolean isBiFuel;
    private final boolean isDualFuel;
    private final int textId;
    private final int value;

    CarFuelTypeE(int value, FuelTypeE primaryFuelType) {
        this.value = value;
        this.primaryFuelType = primaryFuelType;
        this.secondaryFuelType = null;
        this.isBiFuel = false;
        this.isDualFuel = false;
        this.textId = 0;
    }

    /**
     * Two fuels without the dual-fuel flag mark the entry as bi-fuel, with no custom label.
     */
    CarFuelTypeE(int value, FuelTypeE primaryFuelType, FuelTypeE secondaryFuelType) {
        this.value = value;
        this.primaryFuelType = primaryFuelType;
        this.secondaryFuelType = secondaryFuelType;
        this.isBiFuel = true;
        this.isDualFuel = false;
        this.textId = 0;
    }

    CarFuelTypeE(int value, FuelTypeE primaryFuelType, FuelTypeE secondaryFuelType, int textId) {
        this.value = value;
        this.primaryFuelType = primaryFuelType;
        this.secondaryFuelType = secondaryFuelType;
        this.isBiFuel = true;
        this.isDualFuel = false;
        this.textId = textId;
    }

    CarFuelTypeE(int value, FuelTypeE primaryFuelType, FuelTypeE secondaryFuelType, boolean isDualFuel, int textId) {
        this.value = value;
        this.primaryFuelType = primaryFuelType;
        this.secondaryFuelType = secondaryFuelType;
        this.isBiFuel = false;
        this.isDualFuel = isDualFuel;
        this.textId = textId;
    }

    /**
     * Picks textId when set, else the primary fuel's label for simple fuels, else "primary /
     * secondary". For example, PETROL_GPL gives the GPL label, " / ", then the petrol label. The
     * list follows declaration order, which here also matches each value 0 to 12.
     */
    public static List<String> getAllStrings(final Context context) {
        CarFuelTypeE[] values = values();
        List<String> result = new ArrayList<>(values.length);
        for (CarFuelTypeE value : values) {
            result.add(value.textId > 0 ? context.getString(value.textId)
                    : value.isSimpleFuel() ? context.getString(value.getPrimaryFuelTypeE().getTextId())
                    : (context.getString(value.getPrimaryFuelTypeE().getTextId())
                    + " / "
                    + context.getString(value.getSecondaryFuelTypeE().getTextId())));
        }
        return result;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text. Numeric but unknown
     * values fall back to PETROL_ONLY through valueOf.
     */
    public static CarFuelTypeE parseString(String value) {
        return valueOf(Integer.parseInt(value));
    }

    /**
     * Any value outside 0 to 12 returns PETROL_ONLY rather than failing.
     */
    public static CarFuelTypeE valueOf(int value) {
        switch (value) {
            case 0:
                return PETROL_ONLY;
            case 1:
                return PETROL_GPL;
            case 2:
                return PETROL_CNG;
            case 3:
                return DIESEL_ONLY;
            case 4:
                return DIESEL_GPL;
            case 5:
                return DIESEL_CNG;
            case 6:
                return FLEXIBLE;
            case 7:
                return FLEXIBLE_MANUAL;
            case 8:
                return HYBRID;
            case 9:
                return ELECTRIC;
            case 10:
                return DIESEL_ADBLUE;
            case 11:
                return ETHANOL_ONLY;
            case 12:
                return PETROL_ETHANOL;
            default:
                return PETROL_ONLY;
        }
    }

    /**
     * Joins the values of bi-fuel entries with commas inside parentheses. With the entries above
     * this gives "(1,2,4,5,8,10,12)"; FLEXIBLE_MANUAL (7) is dual-fuel and so excluded. With no
     * bi-fuel entries the result would be "()".
     */
    public static String getAllBiFuelIdsForQuery() {
        StringBuilder sb = new StringBuilder("(");
        boolean first = true;
        for (CarFuelTypeE carFuelTypeE : values()) {
            if (carFuelTypeE.isBiFuel) {
                if (!first) {
                    sb.append(',');
                } else {
                    first = false;
                }
                sb.append(carFuelTypeE.getValue());
            }
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Returns one or two fuels, primary first, in a new list each call.
     */
    public ArrayList<FuelTypeE> getFuelTypes() {
        ArrayList<FuelTypeE> fuelTypes = new ArrayList<FuelTypeE>();
        fuelTypes.add(primaryFuelType);
        if (secondaryFuelType != null) {
            fuelTypes.add(secondaryFuelType);
        }
        return fuelTypes;
    }

    public FuelTypeE getPrimaryFuelTypeE() {
        return primaryFuelType;
    }

    public FuelTypeE getSecondaryFuelTypeE() {
        return secondaryFuelType;
    }

    public int getValue() {
        return value;
    }

    public boolean isBiFuel() {
        return isBiFuel;
    }

    public boolean isDualFuel() {
        return isDualFuel;
    }

    /**
     * True for every entry that is not bi-fuel, including the dual-fuel FLEXIBLE_MANUAL.
     */
    public boolean isSimpleFuel() {
        return !isBiFuel;
    }

}
