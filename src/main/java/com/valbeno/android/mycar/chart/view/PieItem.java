/*
 * Holds one pie slice with its label, value and percent, plus the angles and color filled in when
 * it is drawn; sorting puts slices in order of falling percent.
 */
package com.valbeno.android.mycar.chart.view;

public class PieItem implements Comparable<PieItem> {
   public String label;
   public double value;
   public float percent;
   public int color;
   public boolean showDetail;
   public float startAngle;
   public float sweepAngle;

   @Override
   public int compareTo(PieItem another) {
      if ((another == null) || (percent > another.percent)) {
         return -1;
      }
      return (percent == another.percent) ? 0 : 1;
   }
}
