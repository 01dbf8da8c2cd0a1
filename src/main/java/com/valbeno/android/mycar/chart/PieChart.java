package com.valbeno.android.mycar.chart;

import android.app.Activity;

import com.valbeno.android.mycar.activity.ChartPieActivity;
import com.valbeno.android.mycar.activity.R;

/**
 * Clase que encapsula los atributos genericos de un grao del tipo Pie Chart.
 * 
 * 
 */
public abstract class PieChart extends AbstractChart {

   private static final long serialVersionUID = 1L;

   PieChart() {
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getLeftBorderColor() {
      // Pie charts share the blue border, the pie icon and ChartPieActivity; subclasses supply
      // only the data and texts.
      return R.color.blue_500;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getDrawableImage() {
      return R.drawable.ic_action_pie_chart_blue_light;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public Class<? extends Activity> getChartActivityClass() {
      return ChartPieActivity.class;
   }
}
