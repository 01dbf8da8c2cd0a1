/*
 * Holds the data for a series chart: an array of RawData series, a title, an x-axis unit text, a
 * line-or-bar flag and display flags, plus a cached count of points across all series. Both
 * constructors store title, unit and type, then call setData, which stores the array and rebuilds
 * the point count. resetData goes through the same path with an empty array, so the count drops to
 * zero. By default the flags show the data and turn off editing, average and auto scale; callers
 * change them through setters after construction.
 */
package com.valbeno.android.mycar.chart;

import com.valbeno.android.mycar.chart.view.RawData;

/**
 * Clase que encapsula los datos de un grafico de tipo serie.
 * 
 * 
 */
public class GraphRawData<T extends Comparable> extends GraphData {

	/**
	 * The type field reads false as a line chart and true as a bar chart, as isBar shows, so
	 * passing LINE builds a line chart.
	 */
	public static final boolean LINE = false;

	private static final long serialVersionUID = 7038016818993330188L;

	private int numberOfPoints = 0;
	private ChartEntityE chartEntity = ChartEntityE.REFUEL;
	private boolean displayEdit = false;
	private boolean displayData = true;
	private boolean autoScale = false;
	private boolean displayAverage = false;
	private String carName;
	private RawData<T>[] rawData;
	private String title;
	private boolean type;
	private boolean isCustomAverage = false;
	private String xUnitText;

	public GraphRawData(final RawData<T>[] data,
			                 final String title,
			                 final String xUnitText,
			                 final boolean type) {
		super();

		// A null title becomes an empty string, while the x unit text is stored as given, null
		// included.
		this.title = title != null ? title : "";
		this.type = type;
		this.xUnitText = xUnitText;
		
		// setData runs after the other fields are assigned, so numberOfPoints always matches the
		// array that was passed in.
		setData(data);
	}

   public GraphRawData(final RawData<T>[] data, final String title, final String xUnitText, final boolean type,
         final boolean isCustomAverage) {
      this(data, title, xUnitText, type);

      // The delegating constructor leaves isCustomAverage false, and this overrides it afterwards.
      this.isCustomAverage = isCustomAverage;
   }

	/**
	 * Sums getSize over the non-null series; a null array or null entries add nothing, so series
	 * of 3 and 5 points plus a null entry give 8. The array is kept by reference.
	 */
	private void setData(final RawData<T>[] data) {
		rawData = data;

		numberOfPoints = 0;
		if (data != null) {
			for (final RawData<T> datum : data) {
				if (datum != null) {
					numberOfPoints += datum.getSize();
				}
			}
		}
	}

	public ChartEntityE getChartEntity() {
		return chartEntity;
	}

	public int getNumberOfPoints() {
		return numberOfPoints;
	}

	/**
	 * Obtiene el valor de la propiedad rawData.
	 *
	 * @return El valor de la propiedad rawData.
	 */
	public RawData<T>[] getRawData() {
		return rawData;
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	/**
	 * Indica si es un grafico de tipo barra.
	 * 
     * @return {@code true} si es un {@code BAR_CHART}, {@code false} en caso contrario.
	 */
	public boolean isBar() {
		return type;
	}

   public boolean isCustomAverage() {
      return isCustomAverage;
   }

	public boolean isDisplayAverage() {
		return displayAverage;
	}

	public boolean isDisplayData() {
		return displayData;
	}

	public boolean isDisplayEdit() {
		return displayEdit;
	}

	public void resetData() {
		// The count becomes zero.
		setData(new RawData[0]);
	}

	public void setAutoScale(final boolean autoScale) {
		this.autoScale = autoScale;
	}

	public void setChartEntity(final ChartEntityE chartEntity) {
		this.chartEntity = chartEntity;
	}

	/**
	 * Only the line/bar flag changes; the stored series and the point count stay as they are.
	 */
	public void setChartType(final boolean type) {
		this.type = type;
	}

	public void setDisplayAverage(final boolean displayAverage) {
		this.displayAverage = displayAverage;
	}

	public void setDisplayData(final boolean displayData) {
		this.displayData = displayData;
	}

	public void setDisplayEdit(final boolean displayEdit) {
		this.displayEdit = displayEdit;
	}
}
