/*
 * One labelled series of chart points, kept in insertion order until sortItems sorts them in place
 * by the items' natural ordering. Serializing a series also serializes its items, so RawDataItem
 * and T must be serializable too.
 */
package com.valbeno.android.mycar.chart.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One series of chart points (one car, or car and fuel type).
 */
public class RawData<T extends Comparable> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mLabel;
    private final List<RawDataItem<T>> mItems = new ArrayList<>();

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void addItem(RawDataItem<T> item) {
        mItems.add(item);
    }

    @SuppressWarnings("unchecked")
    public void sortItems() {
        // The raw cast bypasses the generic checks; if the items do not implement Comparable at
        // run time, Collections.sort throws ClassCastException.
        Collections.sort((List) mItems);
    }

    public int getSize() {
        return mItems.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
     */
    public RawDataItem<T> getItem(int index) {
        return mItems.get(index);
    }
}
