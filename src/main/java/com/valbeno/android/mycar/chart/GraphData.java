/*
 * Common serializable base type for chart results; it holds no data itself.
 */
package com.valbeno.android.mycar.chart;

import java.io.Serializable;

public class GraphData implements Serializable {

	private static final long serialVersionUID = 1L;
}
