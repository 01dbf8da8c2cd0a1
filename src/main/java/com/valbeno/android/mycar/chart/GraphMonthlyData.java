/*
 * Holds monthly series, each with a label, an optional fuel type and twelve values, and computes
 * extremes and emptiness over all of them. Values of zero or below count as no data: the minimum
 * and emptiness checks skip them. The maximum starts at 0, so it never goes below 0.
 */
package com.valbeno.android.mycar.chart;

import com.valbeno.android.mycar.model.FuelTypeE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphMonthlyData extends GraphData {
	
	private static final long serialVersionUID = 1L;
	
	public List<MonthlyData> serie = new ArrayList<MonthlyData>();
	
	/**
	 * The largest value over all series. An empty list, or data with no positive value, gives 0.
	 */
	public double getMaxValue() {
    	double max = 0;
    	Iterator<MonthlyData> itr = serie.iterator();
    	while (itr.hasNext()) {
    		MonthlyData monthData = itr.next();
    		if (monthData.getMaxValue() > max) {
    			max = monthData.getMaxValue();
    		}
    	}
    	return max;
    }
	
	/**
	 * The smallest positive value over all series: series [0, 5, 3] and [2, 0] give 2.
	 */
	public double getMinValueNonNull() {
    	double min = Double.MAX_VALUE;
    	Iterator<MonthlyData> itr = serie.iterator();
    	while (itr.hasNext()) {
    		MonthlyData monthData = itr.next();
    		double minVal = monthData.getMinValueNonNull();
    		if (minVal < min) {
    			min = minVal;
    		}
    	}
    	// If no series had a positive value, the sentinel is replaced with 0.
    	if (min == Double.MAX_VALUE) {
    		min = 0;
    	}
    	return min;
    }
	
	public boolean isEmpty() {
		boolean empty = true;
    	Iterator<MonthlyData> itr = serie.iterator();
    	while (itr.hasNext()) {
    		MonthlyData monthData = itr.next();
    		if (!monthData.isEmpty()) {
    			empty = false;
    			break;
    		}
    	}
    	return empty;
	}
	
	public static class MonthlyData implements java.io.Serializable {
		public String label;
		/**
		 * Always twelve slots. Callers index from 0 to 11.
		 */
		public double monthData[] = new double[12];
        public FuelTypeE fuelTypeE;

        /**
         * Only stored here, and defaults to false. Whoever draws the series decides what it
         * changes.
         */
        private boolean discardDecimal = false;
		
		public double getMaxValue() {
	    	double max = 0;
	    	double data[] = monthData;
	    	for (int i = 0, l = data.length; i < l; i++) {
	    		if (data[i] > max) {
	    			max = data[i];
	    		}
	    	}
	    	return max;
	    }
		
		/**
		 * Zeros and negatives are skipped: [0, 5, 3] gives 3. An all-zero array gives 0.
		 */
		public double getMinValueNonNull() {
	    	double min = Double.MAX_VALUE;
	    	double data[] = monthData;
	    	for (int i = 0, l = data.length; i < l; i++) {
	    		if (data[i] > 0) {
	    			if (data[i] < min) {
						min = data[i];
					}
	    		}
	    	}
	    	if (min == Double.MAX_VALUE) {
	    		min = 0;
	    	}
	    	return min;
	    }

        public boolean isDiscardDecimal() {
            return discardDecimal;
        }

        /**
         * True when no slot is above zero, so negative-only data also counts as empty.
         */
        public boolean isEmpty() {
            boolean empty = true;
            double[] data = monthData;
            for (double aData : data) {
                if (aData > 0) {
                    empty = false;
                    break;
                }
            }
            return empty;
        }

        public void setDiscardDecimal(boolean discardDecimal) {
            this.discardDecimal = discardDecimal;
        }
    }
}
