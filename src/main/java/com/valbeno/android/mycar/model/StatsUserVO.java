/*
 * Holds six statistics as doubles: last, last three months, min, max, average and total. Each one
 * has a setter, a raw getter ending in Number and a string getter. Every string getter formats its
 * value through ConverterUtils.formatFieldType with the one field type given at construction and
 * the same true flag.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;

/**
 * Encapsulates stats displayed
 */
public class StatsUserVO {
    /**
     * All six values default to 0.0 until set, so a formatted getter called before its setter
     * formats zero.
     */
    private double last;
    private double last3Months;
    private double min;
    private double max;
    private double avg;
    private double total;

    /**
     * Fixed at construction and shared by all six values, so they are all formatted as the same
     * kind of field.
     */
    private final FieldType fieldType;

    public StatsUserVO(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getAverage() {
        return ConverterUtils.formatFieldType(avg, fieldType, true);
    }

    /**
     * The Number getters return the unformatted value, for use in calculations or comparisons
     * instead of display.
     */
    public double getAverageNumber() {
        return avg;
    }

    public String getLast() {
        return ConverterUtils.formatFieldType(last, fieldType, true);
    }

    public String getLast3Months() {
        return ConverterUtils.formatFieldType(last3Months, fieldType, true);
    }

    public double getLast3MonthsNumber() {
        return last3Months;
    }

    public double getLastNumber() {
        return last;
    }

    public String getMax() {
        return ConverterUtils.formatFieldType(max, fieldType, true);
    }

    public double getMaxNumber() {
        return max;
    }

    public String getMin() {
        return ConverterUtils.formatFieldType(min, fieldType, true);
    }

    public double getMinNumber() {
        return min;
    }

    public String getTotal() {
        return ConverterUtils.formatFieldType(total, fieldType, true);
    }

    public double getTotalNumber() {
        return total;
    }

    public void setAverage(double avg) {
        this.avg = avg;
    }

    public void setLast(double last) {
        this.last = last;
    }

    public void setLast3Months(double last3Months) {
        this.last3Months = last3Months;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
