/*
 * Receives a date chosen in a picker dialog, with the caller's identifier.
 */
package com.valbeno.android.mycar.activity.fragment;

import java.util.Date;

public interface OnDateTimeSetCallBack {

    void onDateSet(Date selectedDate, int rc);
}
