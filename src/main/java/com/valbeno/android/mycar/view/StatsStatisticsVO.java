/*
 * Holds figures for one measured field (min, max, averages, last value, total and count) in public
 * fields that callers fill directly. Each getter returns its field as text formatted by
 * ConverterUtils.formatFieldType for the field type given at construction.
 */
package com.valbeno.android.mycar.view;

import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;

public class StatsStatisticsVO {

    /**
     * Starts at Double.MAX_VALUE, the largest finite double; getMin formats that value if no
     * caller lowered it.
     */
    public double min = Double.MAX_VALUE;
    public double max = Double.MIN_VALUE;
    public double avg = 0;
    public double avgLast3Months = 0;
    public double last = 0;
    public double total = 0;
    public int count = 0;
    private com.valbeno.android.utils.FieldType fieldType;

    public StatsStatisticsVO(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    private String formatValue(double value) {
        return ConverterUtils.formatFieldType(value, fieldType, true);
    }

    /**
     * @return the avg
     */
    public String getAvg() {
        return formatValue(avg);
    }

    /**
     * @return the avg of the last 3 months
     */
    public String getAvgLast3M() {
        return formatValue(avgLast3Months);
    }

    /**
     * @return the count
     */
    public String getCount() {
        // The int count is widened to double and formatted with the same field type as the other
        // values.
        return formatValue(count);
    }

    /**
     * @return the last
     */
    public String getLast() {
        return formatValue(last);
    }

    /**
     * @return the max
     */
    public String getMax() {
        return formatValue(max);
    }

    /**
     * @return the min
     */
    public String getMin() {
        return formatValue(min);
    }

    /**
     * @return the total
     */
    public String getTotal() {
        return formatValue(total);
    }

}
