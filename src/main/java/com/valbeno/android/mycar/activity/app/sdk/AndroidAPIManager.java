/*
 * Declares the platform-dependent operations the app calls through one object, so callers never
 * test the Android version. AndroidAPIManagerFactory returns one class from a chain of subclasses
 * rooted at AndroidAPIManager3Impl. Each subclass overrides only the methods whose behaviour
 * changes. The two constants name the backup folder that getAppFolder creates under external
 * storage.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.core.app.NotificationCompat;

import com.valbeno.android.mycar.backup.OnlineBackupManager;

public interface AndroidAPIManager {

	/**
	 * Interface fields are implicitly public static final.
	 */
	final static String DEFAULT_BACKUP_FOLDER = "mycar";
	/**
	 * This is the default name with "_test" appended; the base implementation uses it when
	 * ApplicationUtils.isTest() is true.
	 */
	final static String BETA_BACKUP_FOLDER = DEFAULT_BACKUP_FOLDER + "_test";
	
	int getDropDownViewResource();

	Bitmap getDrawingCacheWithScale(View view, boolean autoScale);

	OnlineBackupManager getOnlineBackupManager();
	
	boolean hasSystemFeature(String feature, Activity activity);
	
	String base64EncodeToString(byte[] input);
	
	void setCalendarViewShown(DatePicker dataPicker, boolean shown);
	
	void manageCustomNumericalKeyboard(EditText view, Activity activity);
	
	void manageDrawTextonPathHardwareAccelaration(View view);
	
	/**
	 * AndroidAPIManager30Impl returns null when no folder is stored, so callers must handle null.
	 */
	Uri getAppFolder();
	
	/**
	 * Implementations may set the channel id on mBuilder, so pass the builder in before building
	 * it; mBuilder may be null.
	 */
	NotificationManager getNotificationManager(Context context, NotificationCompat.Builder mBuilder);
	
	/**
	 * Two service classes are taken: the base class starts legacyIntentService directly, while
	 * AndroidAPIManager21Impl schedules jobIntentService with JobScheduler.
	 */
	void scheduleJobService(Context context, Class<? extends Service> legacyIntentService, Class<? extends Service> jobIntentService);
	
	void setAutoCompleteTextColor(Context context, AutoCompleteTextView view);
	
	void setTextColorOnSimpleListItemSingleChoice(TextView view);
	
	void selectPicture(ComponentActivity componentActivity, ActivityResultLauncher<PickVisualMediaRequest> pickerActivityLauncher);
	
}
