/*
 * Names two keypad kinds, DIGITS and ALPHA_NUMERIC.
 */
package com.valbeno.android.mycar.preferences;

public enum NumericalKeypadType {
	
	DIGITS,
	ALPHA_NUMERIC;
}
