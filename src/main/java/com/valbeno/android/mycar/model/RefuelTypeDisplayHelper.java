/*
 * Builds two ordered lists of refuel display text ids for a picker, and converts between a picked
 * index and a RefuelTypeE. Every method picks its list through isFullList, so the list shown and
 * the index mapping in getRefuelTypeByDisplay agree. That mapping is hard-coded and must change
 * whenever the order in the static block changes.
 */
package com.valbeno.android.mycar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to be able to map the RefuelTypeE's <code>DisplayTextId</code> to a list,
 * when used in UI elements, to an actual <code>RefuelType</code> for further processing.
 * <p>
 * The list may contain a different set, depending on whether the tank size is known or not:
 * the gauge based partial types are only offered when the car has a tank size.
 */
public class RefuelTypeDisplayHelper {

    private static final List<Integer> displayIdsWithoutTankSize = new ArrayList<>();
    private static final List<Integer> displayIdsAll = new ArrayList<>();

    static {
        addRefuelType(displayIdsWithoutTankSize, RefuelTypeE.FULL);
        addRefuelType(displayIdsWithoutTankSize, RefuelTypeE.PARTIAL);
        addRefuelType(displayIdsWithoutTankSize, RefuelTypeE.MISSED_FULL);
        addRefuelType(displayIdsWithoutTankSize, RefuelTypeE.MISSED_PARTIAL);

        addRefuelType(displayIdsAll, RefuelTypeE.FULL);
        addRefuelType(displayIdsAll, RefuelTypeE.PARTIAL);
        // Both gauge types share one display text id, so the second add is skipped. This list
        // therefore holds five entries, with the single gauge entry at index 2, while the other
        // list holds four.
        addRefuelType(displayIdsAll,
                      RefuelTypeE.PARTIAL_WITH_GAUGE_BEFORE);
        addRefuelType(displayIdsAll, RefuelTypeE.PARTIAL_WITH_GAUGE_AFTER);
        addRefuelType(displayIdsAll, RefuelTypeE.MISSED_FULL);
        addRefuelType(displayIdsAll, RefuelTypeE.MISSED_PARTIAL);

    }

    private static void addRefuelType(List<Integer> displayIds, RefuelTypeE refuelType) {
        if (!displayIds.contains(refuelType.getDisplayTextId())) {
            displayIds.add(refuelType.getDisplayTextId());
        }
    }

    public static List<Integer> getDisplayIds(CarVO currentCar) {

        if (isFullList(currentCar)) {
            // Callers get the shared static list itself, not a copy.
            return displayIdsAll;
        }
        return displayIdsWithoutTankSize;
    }

    public static int getDisplayIndex(RefuelTypeE refuel, CarVO currentCar) {

        List<Integer> items;
        if (isFullList(currentCar)) {
            items = displayIdsAll;
        } else {
            items = displayIdsWithoutTankSize;
        }

        // A type missing from the chosen list falls through to index 0, the full entry. Examples
        // are a quantity type, or a gauge type for a car without a tank size.
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx) == refuel.getDisplayTextId()) {
                return idx;
            }
        }
        return 0;
    }

    public static RefuelTypeE getRefuelTypeByDisplay(int displayIdx, boolean isBeforeRefuel,
                                                     CarVO currentCar) {
        switch (displayIdx) {
        case 0:
            return RefuelTypeE.FULL;
        case 1:
            return RefuelTypeE.PARTIAL;
        case 2:
            if (isFullList(currentCar)) {
                // Index 2 stands for both gauge types, so the caller's isBeforeRefuel flag picks
                // one of them.
                if (isBeforeRefuel) {
                    return RefuelTypeE.PARTIAL_WITH_GAUGE_BEFORE;
                } else {
                    return RefuelTypeE.PARTIAL_WITH_GAUGE_AFTER;
                }
            } else {
                return RefuelTypeE.MISSED_FULL;
            }
        case 3:
            if (isFullList(currentCar)) {
                return RefuelTypeE.MISSED_FULL;
            } else {
                return RefuelTypeE.MISSED_PARTIAL;
            }
        // Index 4 exists only in the five-entry list; any other index returns FULL.
        case 4:
            return RefuelTypeE.MISSED_PARTIAL;
        default:
            return RefuelTypeE.FULL;
        }
    }

    private static boolean isFullList(CarVO currentCar) {
        // A null car, or a tank size of zero or less, selects the four-entry list.
        return currentCar != null && currentCar.getTankSizeDb() > 0;
    }

}
