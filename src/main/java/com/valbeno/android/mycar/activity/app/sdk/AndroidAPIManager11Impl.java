/*
 * Layered on AndroidAPIManager8Impl, this class changes four things. The numeric-keyboard field is
 * made selectable, text drawn on a path gets a software layer, DatePicker's calendar view really
 * toggles, and the two text colour hooks become empty.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

public class AndroidAPIManager11Impl extends AndroidAPIManager8Impl {
	
	@Override
	public void manageCustomNumericalKeyboard(EditText editView, Activity activity) {
		// Replaces the base class's TYPE_NULL input type with selectable text.
		editView.setTextIsSelectable(true);
	}
	
	@Override
	public void manageDrawTextonPathHardwareAccelaration(View view) {
		// A software layer draws this view without hardware acceleration; AndroidAPIManager16Impl
		// removes the workaround again.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	public void setCalendarViewShown(DatePicker dataPicker, boolean shown) {
		dataPicker.setCalendarViewShown(shown);
	}
	
	/**
	 * The empty body keeps the view's default colour instead of the base class's fixed dark gray.
	 */
	@Override
	public void setAutoCompleteTextColor(Context context, AutoCompleteTextView view) {
	}

	@Override
	public void setTextColorOnSimpleListItemSingleChoice(TextView textView) {
	}
	
}
