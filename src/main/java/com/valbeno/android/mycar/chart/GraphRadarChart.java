package com.valbeno.android.mycar.chart;

import android.app.Activity;

import com.valbeno.android.mycar.activity.ChartRadarActivity;
import com.valbeno.android.mycar.activity.R;

/**
 * Clase que encapsula los atributos genericos de un grao del tipo Radar Chart.
 * 
 * 
 */
public abstract class GraphRadarChart extends AbstractChart {

   private static final long serialVersionUID = 1L;

   /**
    * Package-private, so only classes in this package can extend it.
    */
   GraphRadarChart() {
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getLeftBorderColor() {
      // Radar charts share the purple border, the purple line-chart icon and ChartRadarActivity;
      // subclasses supply only the data and texts.
      return R.color.deep_purple_500;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getDrawableImage() {
      return R.drawable.ic_action_line_chart_purple_light;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public Class<? extends Activity> getChartActivityClass() {
      return ChartRadarActivity.class;
   }
}
