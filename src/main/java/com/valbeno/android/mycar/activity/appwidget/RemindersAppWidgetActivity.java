/*
 * Activity subclass adding no members; it keeps the platform Activity's default behaviour.
 */
package com.valbeno.android.mycar.activity.appwidget;

import android.app.Activity;

public class RemindersAppWidgetActivity extends Activity {
}
