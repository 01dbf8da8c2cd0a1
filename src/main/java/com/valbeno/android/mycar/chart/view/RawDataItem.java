/*
 * One serializable chart point with a generic x value, y and average values, an id and a record
 * type; points sort by their x value.
 */
package com.valbeno.android.mycar.chart.view;

import java.io.Serializable;

public class RawDataItem<T extends Comparable> implements Serializable, Comparable<RawDataItem> {
   private static final long serialVersionUID = 1L;
   /*
    * <value> can be a date or a float value
    */
   public T mXValue;
   public float mYValue;
   public float mYAvgValue;
   public long mId;
   public int mRecordType;

   @SuppressWarnings("unchecked")
   @Override
   public int compareTo(RawDataItem another) {
      if (another == null) {
         return -1;
      }
      if (mXValue == null) {
         return another.mXValue == null ? 0 : 1;
      }
      if (another.mXValue == null) {
         return -1;
      }
      return mXValue.compareTo(another.mXValue);
   }

   public long getId() {
      return mId;
   }
}
