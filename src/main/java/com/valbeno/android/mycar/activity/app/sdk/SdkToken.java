/*
 * Final class whose body is empty: no fields, methods or constructors.
 */
package com.valbeno.android.mycar.activity.app.sdk;

public final class SdkToken {
	
}
