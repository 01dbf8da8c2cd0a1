package com.valbeno.android.mycar.chart;

import android.app.Activity;

import com.valbeno.android.mycar.activity.ChartMonthlyActivity;
import com.valbeno.android.mycar.activity.R;

/**
 * Clase que encapsula los atributos genericos de un grao del tipo Bar Chart.
 * 
 * 
 */
public abstract class MonthlyChart extends AbstractChart {

   private static final long serialVersionUID = 1L;

   /**
    * Package-private, so only classes in this package can extend it.
    */
   MonthlyChart() {
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getLeftBorderColor() {
      // Monthly charts share the green border, the bar-graph icon and ChartMonthlyActivity;
      // subclasses supply only the data and texts.
      return R.color.green_500;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getDrawableImage() {
      return R.drawable.ic_action_bargraph_green_light;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public Class<? extends Activity> getChartActivityClass() {
      return ChartMonthlyActivity.class;
   }
}
