/*
 * Serializable enum whose five constants name the record kinds charts work with.
 */
package com.valbeno.android.mycar.chart;

import java.io.Serializable;

/**
 * Description: Entities for charts
 */
public enum ChartEntityE implements Serializable {

    REFUEL,
    SERVICE,
    BILL,
    TRIP,
    RECORD_TYPE,

}
