/*
 * Picks the API manager by platform level: AndroidAPIManager30Impl on R and later,
 * AndroidAPIManager26Impl on O up to R, and AndroidAPIManager16Impl below O. If reflective
 * creation throws, it returns the base AndroidAPIManager3Impl. Every call builds a new instance.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.os.Build;

public class AndroidAPIManagerFactory {

	public static AndroidAPIManager getAPIManager() {
		AndroidAPIManager impl;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try {
				impl = (AndroidAPIManager) AndroidAPIManager30Impl.class.newInstance();
				return impl;
			} catch (Exception e) {
				// newInstance can throw checked exceptions such as InstantiationException or
				// IllegalAccessException; the fallback then loses every version-specific override.
				return new AndroidAPIManager3Impl();
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				impl = (AndroidAPIManager) AndroidAPIManager26Impl.class.newInstance();
				return impl;
			} catch (Exception e) {
				return new AndroidAPIManager3Impl();
			}
		}
		try {
			impl = (AndroidAPIManager) AndroidAPIManager16Impl.class.newInstance();
			return impl;
		} catch (Exception e) {
			return new AndroidAPIManager3Impl();
		}
	}
	
}
