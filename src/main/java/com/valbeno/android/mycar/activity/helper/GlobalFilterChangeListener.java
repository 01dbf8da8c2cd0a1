package com.valbeno.android.mycar.activity.helper;

/**
 * Used by Activities to subscribe the global condition.
 */
public interface GlobalFilterChangeListener {

    void carChanged(String carName);

    void onDateChanged();

    /**
     * Also called when only the item subtype changes.
     */
    void onItemTypeChanged();
}
