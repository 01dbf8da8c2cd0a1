/*
 * Answers hasSystemFeature by asking the package manager about the camera. The drawing cache and
 * backup manager work as in AndroidAPIManager4Impl.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.valbeno.android.mycar.backup.OnlineBackupManager;

public class AndroidAPIManager5Impl extends AndroidAPIManager4Impl {

	@Override
	public Bitmap getDrawingCacheWithScale(View view, boolean autoScale) {
		return view.getDrawingCache(autoScale);
	}
	
	@Override
	public OnlineBackupManager getOnlineBackupManager() {
		return new OnlineBackupManager() {
			
			@Override
			public void requestRestore(Context context) {
			}
			
			@Override
			public void restore(Context context) {
			}
			
			@Override
			public void backup(Context context) {
			}
		};
	}
		
	@Override
	public boolean hasSystemFeature(String feature, Activity activity) {
		// activity must not be null here, whereas earlier levels ignore it.
		PackageManager packageManager = activity.getPackageManager();
		// The answer always reflects the camera feature, whatever string is passed in feature.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
			return true;
		else
			return false;
	}
	
}
