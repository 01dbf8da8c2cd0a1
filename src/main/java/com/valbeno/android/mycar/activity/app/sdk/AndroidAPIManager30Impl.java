/*
 * Reads the app folder only from stored preferences, without creating a default one. Images are
 * picked with the system photo picker through the given launcher, with no storage permission
 * check.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.utils.StringUtils;

public class AndroidAPIManager30Impl extends AndroidAPIManager26Impl {
	
	@Override
	public Uri getAppFolder() {
		PreferencesHolder preferencesHolder = PreferencesHelper.getInstance().getHolder();
		String path = preferencesHolder.getInternalMemoryFolder();
		// Unlike the base class, an empty stored path returns null instead of building and saving
		// a default under external storage.
		if (StringUtils.isEmpty(path))
			return null;
		else
			return Uri.parse(path);
	}

	@Override
	public void selectPicture(ComponentActivity fragmentActivity, ActivityResultLauncher<PickVisualMediaRequest> pickerActivityLauncher) {
		// Launch the photo picker.
		PickVisualMediaRequest choice = new PickVisualMediaRequest.Builder()
			.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
			.build();
		pickerActivityLauncher.launch(choice);
	}

}
