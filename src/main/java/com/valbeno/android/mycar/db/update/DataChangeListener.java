package com.valbeno.android.mycar.db.update;

import java.util.Comparator;
import java.util.Set;

/**
 * Data change listener.
 * Use a listener to manage events when data (refuels/cars) change
 *
 */
public interface DataChangeListener {

    /**
     * Notify a data change
     *
     * @param dataChange Data change
     */
    public void onChange(DataChange dataChange);

    /**
     * Notify N data changes
     *
     * @param dataChanges Data changes
     */
    public void onChanges(Set<DataChange> dataChanges);

    /**
     * Get listener priority. Higher priorities first
     *
     * @return Priority
     */
    public ListenerPriority getPriority();


    /**
     * Listener priority
     */
    public enum ListenerPriority {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Data change listener comparator
     *
     */
    public static class DataChangeListenerComparator implements Comparator<DataChangeListener> {

        @Override
        public int compare(DataChangeListener listener1, DataChangeListener listener2) {
            // Equal priorities return 0. Collections.sort is stable, so listeners with equal
            // priority keep their insertion order.
            if (listener1.getPriority().equals(listener2.getPriority())) {
                return 0;
            }
            // Sorts higher priority first. For example, LOW against HIGH returns 1, so LOW goes
            // after, and HIGH against LOW returns -1.
            if (listener1.getPriority().equals(ListenerPriority.LOW)) {
                return 1;
            } else if (listener1.getPriority().equals(ListenerPriority.MEDIUM) &&
                    listener2.getPriority().equals(ListenerPriority.HIGH)) {
                return 1;
            }

            // This is reached when listener1 is HIGH, or when it is MEDIUM and listener2 is LOW.
            return -1;
        }
    }
}
