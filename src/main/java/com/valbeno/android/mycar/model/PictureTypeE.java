/*
 * Lists the kinds of record a picture can be attached to, each with a fixed int code used to store
 * and restore the type.
 */
package com.valbeno.android.mycar.model;

public enum PictureTypeE {

    /**
     * These codes are what parcels and `parseString` carry. Changing one breaks values already
     * stored.
     */
    VEHICLE(0)
    , REFUEL(1)
    , BILL(2)
    , SERVICE(3)
    , TRIP(4)
    , NOTE(5);

    private final int value;

    private PictureTypeE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Parses a decimal code string, for example "3" gives `SERVICE`. A non-numeric string throws
     * `NumberFormatException` from `Integer.parseInt`.
     */
    public static PictureTypeE parseString(String value) {
        return PictureTypeE.valueOf(Integer.parseInt(value));
    }
    /**
     * Overloads `Enum.valueOf(String)`. `default` falls into case 0, so any code outside 0 to 5,
     * such as 9 or -1, returns `VEHICLE`.
     */
    public static PictureTypeE valueOf(int value) {
        switch(value) {
            default:
            case 0:
                return VEHICLE;
            case 1:
                return REFUEL;
            case 2:
                return BILL;
            case 3:
                return SERVICE;
            case 4:
                return TRIP;
            case 5:
                return NOTE;
        }
    }
}
