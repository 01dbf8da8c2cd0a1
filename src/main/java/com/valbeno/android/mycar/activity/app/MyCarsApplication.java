/*
 * Application entry point that sets up process-wide state once, before any activity runs. It
 * stores the application context in a static field for code that has no context of its own. It
 * then initialises the theme, locale, preferences, tracker and utility singletons, and binds to
 * ReminderService so that a reference to the service is held while the binding is connected.
 * getNewCarDbAdapter depends on onCreate having stored the context first.
 */
package com.valbeno.android.mycar.activity.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valbeno.android.mycar.activity.service.ReminderService;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.utils.AppUtils;

import java.util.Locale;

import androidx.multidex.MultiDex;

/**
 * Main application class. Any common initialization tasks have to be placed
 * within this class.
 * 
 */
public class MyCarsApplication extends Application {
	private static final String TAG = "MyCarsApplication";
	/**
	 * Set in onCreate and null before then, so getAppContext and getNewCarDbAdapter must not be
	 * called before the application is created.
	 */
	private static Context appContext;
	
	// Reminder Service
	private ReminderService mReminderService;
	
	/**
	 * Keeps mReminderService in step with the binding: it is taken from the service's binder on
	 * connect and cleared on disconnect.
	 */
	private ServiceConnection mReminderServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			ReminderService.ReminderControllerBinder binder = (ReminderService.ReminderControllerBinder) service;
			mReminderService = binder.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mReminderService = null;
		}
	};
	
	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * @return new Database adapter to be used in background thread
	 */
	public static MyCarDbAdapter getNewCarDbAdapter() {
		return new MyCarDbAdapter( appContext );
	}
	
	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
	    // files can be loaded.
	    MultiDex.install(this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Start application");
		appContext = getApplicationContext();
		
		new ApplicationCloseProbe( getApplicationContext() );
		
		// User own Theme definitions class
		MyCarsAbstractTheme.init( getApplicationContext() );
		
		// Stores the device's default locale before initLocale and the preference refresh below
		// run.
		MyCarsLocale.setDefaultLocale( Locale.getDefault() );
		
		// Initialize Preferences class
		PreferencesHelper.initInstance( getApplicationContext() );
		
		// Initialize Tracker
		MyCarTracker.getInstance().init( getApplicationContext() );
		
		// Placed after PreferencesHelper.initInstance; moving it above that call would run it
		// before the preferences singleton exists.
		MyCarsLocale.initLocale( this );
		PreferencesHelper.getInstance().getHolder().updateAllPrefs();
		
		// Bind to Reminder Service
		bindService(new Intent(this, ReminderService.class), 
				mReminderServiceConnection, BIND_AUTO_CREATE);
		
		// Utils init
		AppUtils.getInstance().initInstance( getApplicationContext() );
		
		// Connect to remote databases
		if (ApplicationUtils.isDebug()) {
			// Only in debug builds is the remote database helper singleton created. getInstance is
			// called for that side effect and its result is dropped.
			RemoteDbHelper.getInstance();
		}
	}
}
