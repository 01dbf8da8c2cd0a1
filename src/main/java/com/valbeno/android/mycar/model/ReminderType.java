/*
 * Lists the reminder target kinds, each with a numeric value, a lowercase name and a flag that is
 * true only for SERVICE, and converts stored forms back to a constant.
 */
package com.valbeno.android.mycar.model;

public enum ReminderType {
    SERVICE(0, "service", true),
    OTHER(1, "other", false),
    BILL(2, "bill", false);

    private final int value;
    /**
     * This field is distinct from Enum.name(), which gives the uppercase constant name.
     */
    private final String name;
    private final boolean useLastInstanceAsIntervalBase;
    
    private ReminderType(int value, String name, boolean useLastInstanceAsIntervalBase) {
        this.value = value;
        this.name = name;
        this.useLastInstanceAsIntervalBase = useLastInstanceAsIntervalBase;
    }

    /**
     * Case is ignored; null or unknown text returns null.
     */
    public static ReminderType parseString(String type) {
        if (SERVICE.name.equalsIgnoreCase(type)) {
            return SERVICE;
        } else if (OTHER.name.equalsIgnoreCase(type)) {
            return OTHER;
        } else
            if (BILL.name.equalsIgnoreCase(type)) {
                return BILL;
            }
        return null;
    }

    static public ReminderType valueOf(int value) {
        switch (value) {
        case 0:
            return SERVICE;
        case 1:
            return OTHER;
        case 2:
            return BILL;
        }
        // Values outside 0 to 2 return null rather than a default.
        return null;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
    
    public boolean isUseLastInstanceAsIntervalBase() {
        return useLastInstanceAsIntervalBase;
    }

}
