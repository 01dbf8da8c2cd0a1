/*
 * Callback that receives the name of the car the user chose.
 */
package com.valbeno.android.mycar.activity.helper;

public interface CarItemClickListener {
    public void onCarSelected(String name);
}
