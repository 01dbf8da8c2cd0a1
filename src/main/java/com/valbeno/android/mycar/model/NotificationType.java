/*
 * An enum with two constants, `VIBRATOR` and `STANDARD`, and no behavior.
 */
package com.valbeno.android.mycar.model;

public enum NotificationType {

    VIBRATOR, STANDARD

}
