/*
 * Base for report charts: it fixes a red left border, a list icon and FuelEfficiencyStatsActivity
 * as the screen that opens the chart, and leaves data loading and naming to subclasses.
 */
package com.valbeno.android.mycar.chart;

import android.app.Activity;

import com.valbeno.android.mycar.activity.FuelEfficiencyStatsActivity;
import com.valbeno.android.mycar.activity.R;

/**
 * Clase que encapsula los atributos genericos de un grao del tipo Report.
 * 
 * 
 */
public abstract class GraphReport extends AbstractChart {

   private static final long serialVersionUID = 1L;

   /**
    * Package-private, so only classes in this package can extend it.
    */
   GraphReport() {
   }

   /**
    * {@inheritDoc}
    *
    */
	@Override
	public int getLeftBorderColor() {
		return R.color.red_500;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public int getDrawableImage() {
      return R.drawable.ic_action_list_2_light;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public Class<? extends Activity> getChartActivityClass() {
      return FuelEfficiencyStatsActivity.class;
   }
}
