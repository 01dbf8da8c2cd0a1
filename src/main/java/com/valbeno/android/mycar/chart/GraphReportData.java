package com.valbeno.android.mycar.chart;

import com.valbeno.android.mycar.model.MyCarStatsVO;

/**
 * Clase que encapsula los datos de un grafico de tipo informe.
 * 
 * 
 */
public class GraphReportData extends GraphData {

	private static final long serialVersionUID = 1L;

   /**
    * Public and not initialised here; it stays null until the producer of the report assigns it.
    */
   public MyCarStatsVO statsVO;
}
