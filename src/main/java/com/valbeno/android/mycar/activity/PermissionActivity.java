package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.valbeno.android.mycar.activity.admin.BackupJobIntentService;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarsConstants;

/**
 * Activity to handle the WRITE_EXTERNAL_STORAGE permission.  Here we ask for the permission
 * and let the user know what we plan to do with it; once granted the automatic backup is started.
 */
public class PermissionActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final static String TAG = "PermissionActivity";

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = MyCarsConstants.REQUEST_WRITE_EXTERNAL_STORAGE;

    /**
     * Defaults to auto backup and is replaced by the "notifCase" extra whenever the intent has
     * extras, so it can become null.
     */
    private String mMode = "autoBackup";

    /**
     * Sets no layout. It only asks for the permission and finishes once the result arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the name of the feature
        String feature = getBaseContext().getString(R.string.data_backup_enabled);
        int requestCode = REQUEST_WRITE_EXTERNAL_STORAGE;

        // First - see if you have permission
        String msg = getBaseContext().getString(R.string.permission_external_storage_required_feature, feature);

        // mMode is read from the extras after the request is issued. It is only consulted in the
        // result callback.
        PermissionManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", msg, this, requestCode);

        Bundle extras = this.getIntent().getExtras();
        if (null != extras) {
            mMode = extras.getString("notifCase");
        }
    }

    /**
     * Called when the user has responded to a permission request.  Receives the first setting that the user granted
     * or denied
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //  look at the request code to see what you asked for
        if (REQUEST_WRITE_EXTERNAL_STORAGE == requestCode) {
            Log.i(TAG, "Received response for written external storage permission request.");

            // Received permission result for external storage permission
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "external storage permission has now been granted");
                // The backup is queued only in auto backup mode. Any other or null mode just
                // finishes.
                if ("autoBackup".equals(mMode)) {
                    BackupJobIntentService.enqueueWork(this);
                }
            } else {
                Log.i(TAG, "external storage permission was NOT granted.");
            }
        }
        // Remove me and get back to the main activity
        finish();
    }
}
