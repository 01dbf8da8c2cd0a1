/*
 * Uses the support-library spinner drop-down item and drops the software-layer workaround
 * inherited from AndroidAPIManager11Impl.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.view.View;

import com.valbeno.android.mycar.activity.R;

public class AndroidAPIManager16Impl extends AndroidAPIManager11Impl {

	@Override
	public int getDropDownViewResource() {
		return R.layout.support_simple_spinner_dropdown_item;
	}
	
	@Override
	public void manageDrawTextonPathHardwareAccelaration(View view) {
	}
	
}
