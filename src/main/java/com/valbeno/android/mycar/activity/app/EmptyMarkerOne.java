/*
 * Declares an empty final class with no fields or methods.
 */
package com.valbeno.android.mycar.activity.app;

public final class EmptyMarkerOne {
}
