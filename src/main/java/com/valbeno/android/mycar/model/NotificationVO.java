/*
 * Empty model class that declares no fields or methods.
 */
package com.valbeno.android.mycar.model;

public class NotificationVO {
}
