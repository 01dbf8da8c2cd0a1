/*
 * Backs up the latest local backup file to Dropbox and restores a chosen file from it, on behalf
 * of a calling Activity. Backup, restore, file listing and metadata lookup each first check for a
 * network connection and a stored token. When backup or restore finds no token, it starts the
 * OAuth2 PKCE sign-in instead. authenticationTerminated later stores the credential and reruns
 * whichever operation the mIsBackup or mIsRestore flags record. Failures and notices go to an
 * optional Handler as messages, and each step is logged through CrashLogger to DropboxLog.txt,
 * while the transfers themselves are inherited DropboxManager methods.
 */
package com.valbeno.android.mycar.backup.dropbox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.backup.LocalBackupManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.CrashLogger;
import com.valbeno.android.utils.NetworkHelper;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxManagerDefaultImpl extends DropboxManager {

    private static final String TAG = "DropboxDefaultImpl";

    /**
     * Optional UI handler set through setHandler; while it is null, sendExceptionMessage and
     * sendToastMessage send nothing at all.
     */
    private Handler mHandler = null;

    /**
     * Tells authenticationTerminated to rerun a backup once sign-in completes; it takes precedence
     * over mIsRestore when both are set.
     */
    private boolean mIsBackup = false;

    /**
     * Tells authenticationTerminated to rerun a restore, using the file name saved in preferences.
     */
    private boolean mIsRestore = false;

    /**
     * True from the start of the OAuth flow until authenticationTerminated runs, whatever its
     * outcome.
     */
    private boolean mAuthenticationInProgress = false;

    private final Activity mCallingActivity;

    public DropboxManagerDefaultImpl(Activity callingActivity) {
        mCallingActivity = callingActivity;
    }

    /**
     * Forwards the exception's toString text under what code 200.
     */
    private void sendExceptionMessage(Exception e) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = e.toString();
            msg.what = 200;
            msg.sendToTarget();
        }
    }

    /**
     * Forwards plain toast text under what code 600.
     */
    private void sendToastMessage(String text) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = text;
            msg.what = 600;
            msg.sendToTarget();
        }
    }

    /**
     * The calling Activity serves as the Context for database access and string resources.
     */
    @Override
    public Context getContext() {
        return mCallingActivity;
    }

    /**
     * The returned list is empty, never null, when offline, without a token, when the listing is
     * null or after any logged exception; no sign-in is started here.
     */
    public List<String> getFileNames() {
        List<String> result = new ArrayList<>();
        try {
            if (NetworkHelper.isOnline(mCallingActivity)) {
                if (hasToken()) {
                    List<Metadata> fileNames =
                            getFileNamesFromDropbox();
                    if (fileNames != null) {
                        for (Metadata data : fileNames) {
                            result.add(data.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashLogger.e(mCallingActivity, TAG, "Cannot get file names", e, "DropboxLog.txt");
        }
        return result;
    }

    /**
     * Looks the name up at the Dropbox root by prefixing a slash, so a name such as x.db becomes
     * /x.db; returns null when offline, without a token or on any error.
     */
    public FileMetadata getMetaData(String fileName) {
        FileMetadata result = null;
        try {
            if (NetworkHelper.isOnline(mCallingActivity)) {
                // Clearing the backup flag keeps a later authentication callback from rerunning a
                // backup.
                mIsBackup = false;
                if (hasToken()) {
                    result = getFileMetaDataFromDropbox("/" + fileName);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot get metadata", e);
            CrashLogger.e(mCallingActivity, TAG, "Cannot get file timestamp", e, "DropboxLog.txt");
        }
        return result;
    }

    public boolean isDropboxAuthenticationInProgress() {
        return mAuthenticationInProgress;
    }

    /**
     * Returns false only when an exception is caught; it stays true when offline and when sign-in
     * is started in place of the download.
     */
    public boolean restore(String fileName) {
        boolean result = true;
        // Both flags are set before the token check, so if sign-in must run first,
        // authenticationTerminated resumes this restore.
        mIsRestore = true;
        mIsBackup = false;
        try {
            if (NetworkHelper.isOnline(mCallingActivity)) {
                CrashLogger.i(mCallingActivity, TAG, "Start Dropbox restore", "DropboxLog.txt");
                mIsBackup = false;
                if (hasToken()) {
                    MyCarDbAdapter dbAdapter = new MyCarDbAdapter(getContext());
                    try {
                        CrashLogger.i(mCallingActivity, TAG, "Start Dropbox backup", "DropboxLog.txt");
                        // The database stays open for the download and is closed in finally even
                        // when the download throws.
                        dbAdapter.openReadable();
                        downloadFromDropbox(fileName);
                    } catch (Exception e) {
                        CrashLogger.e(mCallingActivity, TAG, "Dropbox crash: Cannot restore", e, "DropboxLog.txt");
                        sendExceptionMessage(e);
                        result = false;
                    } finally {
                        dbAdapter.close();
                    }
                } else {
                    // After sign-in the restore is resumed with the file name stored in
                    // preferences, not with this argument.
                    userAuthentication();
                }
            } else {
                CrashLogger.i(mCallingActivity, TAG, "Cannnot backup now to dropbop. No network", "DropboxLog.txt");
                sendToastMessage(mCallingActivity.getString(R.string.drobox_no_network));
            }
        } catch (Exception e) {
            CrashLogger.e(mCallingActivity, TAG, "Cannot restore", e, "DropboxLog.txt");
            sendExceptionMessage(e);
            result = false;
        }
        return result;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Returns the uploaded file's metadata, or null when offline, without an app folder, without a
     * token or after a Dropbox error.
     */
    public FileMetadata backup() {
        FileMetadata result = null;
        // Both a connection and an app folder are required; if either is missing the user gets the
        // no-network toast.
        if (NetworkHelper.isOnline(mCallingActivity) && MemoryAccess.getAppFolder() != null) {
            if (hasToken()) {
                mIsRestore = false;
                mIsBackup = true;
                MyCarDbAdapter dbAdapter = new MyCarDbAdapter(getContext());
                try {
                    CrashLogger.i(mCallingActivity, TAG, "Start Dropbox backup", "DropboxLog.txt");
                    dbAdapter.openReadable();
                    result = uploadToDropbox(LocalBackupManager.getLastBackupFile());
                    // Pictures are uploaded only when preferences mark an image backup as
                    // required.
                    if (PreferencesHelper.getInstance().getHolder().isImageBackupRequired()) {
                        uploadPictures(dbAdapter, mHandler);
                    }
                    // Clearing the flag sits inside the try, so a DbxException from either upload
                    // leaves it set and pictures are sent again on the next backup.
                    PreferencesHelper.getInstance().getHolder().setImageBackupRequired(false);
                } catch (DbxException e) {
                    CrashLogger.e(mCallingActivity, TAG, "Dropbox crash: Cannot backup", e, "DropboxLog.txt");
                    sendExceptionMessage(e);
                } finally {
                    dbAdapter.close();
                }
            } else {
                userAuthentication();
            }
        } else {
            CrashLogger.i(mCallingActivity, TAG, "Cannnot backup now to dropbox - no network", "DropboxLog.txt");
            sendToastMessage(mCallingActivity.getString(R.string.drobox_no_network));
        }
        return result;
    }

    @Override
    public void userAuthentication() {
        CrashLogger.i(mCallingActivity, TAG, "Start user authentication", "DropboxLog.txt");
        sendToastMessage(mCallingActivity.getString(R.string.please_wait));
        mAuthenticationInProgress = true;
        DbxRequestConfig config = new DbxRequestConfig("MyCarsAndroid/1.0.0");
        List<String> scopes = Arrays.asList("files.content.read", "files.content.write", "files.metadata.read");
        // The sign-in result is not returned here; authenticationTerminated picks it up later
        // through Auth.getDbxCredential.
        Auth.startOAuth2PKCE(mCallingActivity, getAppKey(), config, scopes);
    }

    /**
     * Returns false only when the sign-in flow produced no credential; an IllegalStateException
     * while storing or resuming is shown as a toast and the method still returns true.
     */
    public boolean authenticationTerminated() {

        boolean result = true;

        CrashLogger.i(mCallingActivity, TAG, "Authentication terminated", "DropboxLog.txt");

        DbxCredential dbxCredential = Auth.getDbxCredential();
        if (dbxCredential != null) {
            try {
                // The credential is stored first, then the pending operation is resumed.
                DropboxManager.storeCredentials(dbxCredential);
                if (mIsBackup) {
                    backup();
                } else if (mIsRestore) {
                    restore(PreferencesHelper.getInstance().getHolder().getDropboxFileName());
                }
                CrashLogger.i(mCallingActivity, TAG, "Authentication successfull complete", "DropboxLog.txt");
            } catch (IllegalStateException e) {
                Toast.makeText(mCallingActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                CrashLogger.e(mCallingActivity, TAG, "Error authenticating", e, "DropboxLog.txt");
            }
        } else {
            CrashLogger.e(mCallingActivity, TAG, "Dropbox authentication failed - authenticationSuccessful() false", "DropboxLog.txt");
            result = false;
        }

        // Cleared on every path, success or failure.
        mAuthenticationInProgress = false;
        return result;
    }

}
