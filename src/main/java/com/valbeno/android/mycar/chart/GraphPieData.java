/*
 * Pie chart result holding the slice list and a maxCount set by whoever fills it. Helpers check
 * whether any slice is positive and whether exactly one is.
 */
package com.valbeno.android.mycar.chart;

import com.valbeno.android.mycar.chart.view.PieItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphPieData extends GraphData {
	
	private static final long serialVersionUID = 1L;
	
	public List<PieItem> pieData = new ArrayList<PieItem>();
	public double maxCount = 0;
	
	/**
	 * Slices of zero or below do not count, so a list of only such slices is empty.
	 */
	public boolean isEmpty() {
		boolean empty = true;
		Iterator<PieItem> itr = this.pieData.iterator();
		while (itr.hasNext()) {
			PieItem item = itr.next();
			if (item.value > 0) {
				empty = false;
				break;
			}
		}
		return empty;
	}
	
	/**
	 * Counts positive slices only: values 5, 0, 3 give 2, so false; 0, 7 give 1, so true. An empty
	 * list gives false.
	 */
	public boolean isSingleValue() {
		boolean singleValue = false;
		int dataSize = 0;
		Iterator<PieItem> itr = this.pieData.iterator();
		while (itr.hasNext()) {
			PieItem item = itr.next();
			if (item.value > 0) {
				dataSize++;
			}
		}
		if (dataSize == 1) {
			singleValue = true;
		}
		return singleValue;
	}
}
