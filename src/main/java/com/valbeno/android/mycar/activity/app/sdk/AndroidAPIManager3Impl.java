/*
 * The root of the manager chain: it gives each interface method its behaviour for the oldest
 * supported platform, often a no-op or a fixed answer. getAppFolder builds a default folder under
 * external storage on first use and saves it to preferences, so later calls only parse the stored
 * value. selectPicture checks the read-storage permission and launches the gallery picker only
 * when it is granted. The factory also returns this class when creating the chosen subclass fails.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.core.app.NotificationCompat;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.backup.OnlineBackupManager;
import com.valbeno.android.utils.StringUtils;

public class AndroidAPIManager3Impl implements AndroidAPIManager {

	@Override
	public int getDropDownViewResource() {
		return R.layout.appcompat_spinner_dropdown_item;
	}

	@Override
	public Bitmap getDrawingCacheWithScale(View view, boolean autoScale) {
		// autoScale is ignored here; AndroidAPIManager4Impl passes it on.
		return view.getDrawingCache();
	}

	@Override
	public OnlineBackupManager getOnlineBackupManager() {
		// The backup manager's three methods do nothing, so backup and restore calls have no
		// effect at this level.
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
		// Returns true for any feature name.
		return true;
	}

	@Override
	public String base64EncodeToString(byte[] input) {
		// Flag value 0 is Base64.DEFAULT, which wraps lines and pads the output.
		return Base64.encodeToString(input, 0);
	}
	
	@Override
	public void setCalendarViewShown(DatePicker dataPicker, boolean shown) {
		// no impl
	}
	
	@Override
	public void manageCustomNumericalKeyboard(EditText editView, Activity activity) {
		// disable keyboard
		editView.setInputType(InputType.TYPE_NULL);
	}
	
	@Override
	public void manageDrawTextonPathHardwareAccelaration(View view) {
		// no impl
	}

	@Override
	public Uri getAppFolder() {
		PreferencesHolder preferencesHolder = PreferencesHelper.getInstance().getHolder();
		String path = preferencesHolder.getInternalMemoryFolder();
		// An empty stored path means first use: a default folder is derived from the external
		// storage root, saved, and returned.
		if (StringUtils.isEmpty(path)) {
			Uri parentPath = Uri.fromFile(Environment.getExternalStorageDirectory());
			String folderName;
			Uri folderPath;
			// Test builds get BETA_BACKUP_FOLDER, so their data sits apart from the default
			// folder.
			if (ApplicationUtils.isTest()) {
				folderName = BETA_BACKUP_FOLDER;
				folderPath = parentPath.buildUpon().appendPath("/" + folderName).build();
				preferencesHolder = PreferencesHelper.getInstance().getHolder();
				// Storing the Uri string means the next call takes the else branch and just parses
				// it.
				preferencesHolder.setInternalMemoryFolder(folderPath.toString(), folderName);
			} else {
				folderName = DEFAULT_BACKUP_FOLDER;
				folderPath = parentPath.buildUpon().appendPath("/" + folderName).build();
				preferencesHolder = PreferencesHelper.getInstance().getHolder();
				preferencesHolder.setInternalMemoryFolder(folderPath.toString(), folderName);
			}
			return folderPath;
		} else
			return Uri.parse(path);
	}

	@Override
	public NotificationManager getNotificationManager(Context context, NotificationCompat.Builder mBuilder) {
		// mBuilder is not touched; no channel is set at this level.
		NotificationManager notificationManager = (NotificationManager)
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		return notificationManager;
	}

	@Override
	public void scheduleJobService(Context context, Class<? extends Service> legacyIntentService, Class<? extends Service> jobIntentService) {
		// Only legacyIntentService is used here; the service starts at once rather than being
		// scheduled.
		Intent intent = new Intent(context, legacyIntentService);
		context.startService(intent);
	}
	
	@Override
	public void setAutoCompleteTextColor(Context context, AutoCompleteTextView view) {
		view.setTextColor(context.getResources().getColor(R.color.dark_gray));
	}

	@Override
	public void setTextColorOnSimpleListItemSingleChoice(TextView textView) {
		textView.setTextColor(textView.getResources().getColor(android.R.color.primary_text_light));
	}
	
	@Override
	public void selectPicture(ComponentActivity componentActivity, ActivityResultLauncher<PickVisualMediaRequest> pickerActivityLauncher) {
		// The result tells whether the permission is already granted; when it is false this method
		// launches nothing.
		boolean permissionCheck = PermissionManager.checkPermission(
				Manifest.permission.READ_EXTERNAL_STORAGE, 
				R.string.permission_external_storage_required, 
				(Activity) componentActivity, 
				MyCarsConstants.REQUEST_READ_EXTERNAL_STORAGE);
		if (permissionCheck) {

			// The picked image goes to componentActivity's onActivityResult with request code
			// MyCarsConstants.action_select.
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
			componentActivity.startActivityForResult(choosePictureIntent, MyCarsConstants.action_select);
		}
	}
	
}
