/*
 * Enumerates the refuel kinds, each with a stored numeric id, a display text resource, and flags
 * for whether fuel efficiency can be computed and whether it is exact. Plain kinds use the first
 * constructor. The quantity and gauge kinds use the second, which marks an extra quantity entry,
 * records whether it was taken before or after refuelling, and never marks efficiency as exact.
 * valueOf(int) turns stored ids back into constants.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.activity.R;

/**
 * all refuel ops must be filled (which means one of full, partial, missed full, missed partial).
 * then, for the partial ones, the user can provide the tank before or after or leave in blank.
 */
public enum RefuelTypeE {
    
    FULL(0, true, R.string.refuel_type_full, true),
    PARTIAL(1, true, R.string.refuel_type_partial, false),
    MISSED_FULL(2, false, R.string.refuel_type_missed, false),
    /**
     * Before and after variants share one display text, so only isBeforeRefuel tells them apart.
     */
    PARTIAL_WITH_QUANTITY_BEFORE(3, true, true, R.string.fuel_quantity_left),
    PARTIAL_WITH_QUANTITY_AFTER(4, true, false, R.string.fuel_quantity_left),
    PARTIAL_WITH_GAUGE_BEFORE(5, true, true, R.string.refuel_type_partial_gauge_refuel),
    PARTIAL_WITH_GAUGE_AFTER(6, true, false, R.string.refuel_type_partial_gauge_refuel),
    MISSED_PARTIAL(7, false, R.string.refuel_type_missed_partial, false),
    ;
    
    private final int id;
    private final int displayText;
    /**
     * These defaults apply to kinds built by the first constructor: before refuel, with no extra
     * quantity.
     */
    private boolean isBeforeRefuel = true;
    private boolean withExtraQuantity = false;
    private final boolean isFuelEfficiencyAble;
    private final boolean isFuelEfficiencyExact;
    
    /**
     * The argument order differs from the second constructor: the display text comes third here
     * and fourth there.
     */
    private RefuelTypeE(int id, boolean isFuelEfficiencyAble, int displayTextId, boolean isFuelEfficiencyExact) {
        this.isFuelEfficiencyAble = isFuelEfficiencyAble;
        this.isFuelEfficiencyExact = isFuelEfficiencyExact;
        this.id = id;
        this.displayText = displayTextId;
    }

    private RefuelTypeE(int id, boolean isFuelEfficiencyAble, boolean isBeforeRefuel, int displayTextId) {
        this.isFuelEfficiencyAble = isFuelEfficiencyAble;
        this.isFuelEfficiencyExact = false;
        this.id = id;
        this.isBeforeRefuel = isBeforeRefuel;
        this.withExtraQuantity = true;
        this.displayText = displayTextId;
    }
    
    
    /**
     * Ids 0 to 7 match the id given to each constant and must stay in sync with them. An unknown
     * id yields FULL rather than an error.
     */
    public static RefuelTypeE valueOf(int id) {
        switch (id) {
        case 0:
            return FULL;
        case 1:
            return PARTIAL;
        case 2:
            return MISSED_FULL;
        case 3:
            return PARTIAL_WITH_QUANTITY_BEFORE;
        case 4:
            return PARTIAL_WITH_QUANTITY_AFTER;
        case 5:
            return PARTIAL_WITH_GAUGE_BEFORE;
        case 6:
            return PARTIAL_WITH_GAUGE_AFTER;
        case 7:
            return MISSED_PARTIAL;
        default:
            return FULL;
        }
    }
    
    public static RefuelTypeE valueOfString(String id) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text.
        return valueOf(Integer.parseInt(id));
    }
    
    /**
     * @return true if efficiency can be calculated but is not exact
     */
    public boolean isAlwaysEfficiencyAble() {
        // Returns true for PARTIAL and for the quantity and gauge kinds. Returns false for FULL,
        // which is exact, and for the two missed kinds, which cannot compute efficiency.
        return isFuelEfficiencyAble && ! isFuelEfficiencyExact;
    }
    
    public int getDisplayTextId() {
        return displayText;
    }

    public int getId() {
        return id;
    }

    public boolean isBeforeRefuel() {
        return isBeforeRefuel;
    }

    public boolean isFuelEfficiencyAble() {
        return isFuelEfficiencyAble;
    }

    public boolean isFuelEfficiencyExact() {
        return isFuelEfficiencyExact;
    }

    public boolean isWithExtraQuantity() {
        return withExtraQuantity;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
