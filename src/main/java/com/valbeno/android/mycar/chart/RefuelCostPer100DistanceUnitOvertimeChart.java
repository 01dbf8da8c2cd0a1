/*
 * Reports refuel cost per 100 distance units by turning on the 100 factor of the per-unit cost
 * chart. The chart's name follows the user's preferred distance unit.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.DistanceUnitE;

/**
 * Implementación de {@link IChart} que muestra el coste de los repostajes cada 100 unidades de distancia.
 *
 * 
 */
public class RefuelCostPer100DistanceUnitOvertimeChart extends RefuelCostPerDistanceUnitOvertimeChart {

   private static final long serialVersionUID = 1L;

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public boolean is100Factor() {
     return true;
   }

   /**
    * {@inheritDoc}
    *
    */
   @Override
   public String getName(final Context context) {
      // Kilometres give the per-100-km label, and any other unit gives the per-100-miles label.
      if(DistanceUnitE.KMS.equals(PreferencesHelper.getInstance().getHolder().getDistanceUnit())){
         return context.getString(R.string.refuel_cost)+context.getString(R.string.cost_by_100km);
      }else{
         return context.getString(R.string.refuel_cost)+context.getString(R.string.cost_by_100miles);
      }
   }
}
