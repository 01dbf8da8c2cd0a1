package com.valbeno.android.mycar.db.update;

import java.util.Set;

/**
 * Data change helper
 *
 */
public class DataChangeHelper {

    /**
     * Has car changed ?
     *
     * @param changes Changes
     * @return Car changed?
     */
    public static boolean hasCarChanged(final Set<DataChange> changes) {
        // Shortcut for hasChanged(DataType.CAR, changes).
        return hasChanged(DataType.CAR, changes);
    }

    /**
     * Has car changed ?
     *
     * @param changes Changes
     * @return Car changed?
     */
    public static boolean hasCarChanged(final DataChange... changes) {
        return hasChanged(DataType.CAR, changes);
    }

    /**
     * Has refuel changed ?
     *
     * @param changes Changes
     * @return Refuel changed?
     */
    public static boolean hasRefuelChanged(final Set<DataChange> changes) {
        return hasChanged(DataType.REFUEL, changes);
    }

    /**
     * Has refuel changed ?
     *
     * @param changes Changes
     * @return Refuel changed?
     */
    public static boolean hasRefuelChanged(final DataChange... changes) {
        return hasChanged(DataType.REFUEL, changes);
    }

    /**
     * Has data been changed?
     *
     * @param dataType Data type to check
     * @return Data type changed ?
     */
    public static boolean hasChanged(DataType dataType, final Set<DataChange> changes) {
        // A null set returns false. A null element inside the set throws NullPointerException when
        // getDataType() is called.
        if (changes != null) {
            for (DataChange change : changes) {
                if (change.getDataType().equals(dataType)) {
                    // Stops at the first match, so one change of the type is enough.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Has data been changed?
     *
     * @param dataType Data type to check
     * @return Data type changed ?
     */
    public static boolean hasChanged(DataType dataType, final DataChange... changes) {
        // A call with no varargs gives an empty array and returns false. An explicit null array
        // also returns false.
        if (changes != null) {
            for (DataChange change : changes) {
                if (change.getDataType().equals(dataType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
