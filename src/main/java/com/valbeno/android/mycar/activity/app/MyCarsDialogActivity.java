/*
 * Base for dialog-styled activities. It applies a fixed light dialog theme and the app locale on
 * creation, reports start and stop to Google Analytics, and tells ApplicationCloseProbe about each
 * pause and resume.
 */
package com.valbeno.android.mycar.activity.app;

import android.app.Activity;
import android.os.Bundle;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.locale.MyCarsLocale;

import com.google.android.gms.analytics.GoogleAnalytics;

public abstract class MyCarsDialogActivity extends Activity {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate so that the window is created with the dialog
		// style.
		setTheme( R.style.MyCarTheme_Dialog_Alert_light );
		super.onCreate(savedInstanceState);
		
		MyCarsLocale.useLocale( this );
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ApplicationCloseProbe.notifyOnPause();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationCloseProbe.notifyOnResume();
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart( this );
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop( this );
	}
	
}
