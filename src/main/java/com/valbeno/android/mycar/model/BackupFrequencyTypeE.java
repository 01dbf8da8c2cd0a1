/*
 * Lists the backup frequency choices, from on app exit to weekly.
 */
package com.valbeno.android.mycar.model;

public enum BackupFrequencyTypeE {

    ON_APP_EXIT, DAILY, EVERY_2_DAYS, WEEKLY;

}
