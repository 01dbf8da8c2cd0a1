/*
 * Callback interface that reports a newly chosen car by its id string.
 */
package com.valbeno.android.mycar.activity.helper;

public interface CarSpinnerChangeListener {

    public abstract void carChanged(String carId);

}
