/*
 * Deals with runtime permission checks and with the folder that backups are written to. For the
 * backup folder, askPermissionbackupFolder shows a dialog that opens the system folder picker
 * through a launcher the caller supplies. The caller passes that launcher's ActivityResult to
 * manageResultPermissions, which keeps the grant and saves the folder in the shared preferences
 * holder. When no dialog can be shown, displayFolderPermissionNotificationBackup posts a
 * notification whose tap opens FolderPermissionActivity. The Activity-based checkPermission
 * overloads return the current grant state. If the permission is missing, they start a request
 * whose answer arrives later under reqCode.
 */
package com.valbeno.android.mycar.activity.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valbeno.android.mycar.activity.FolderPermissionActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.PendingIntentId;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManager;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.utils.AppUtils;
import com.valbeno.android.utils.StringUtils;

public final class PermissionManager {

    /**
     * Code for automatic backup.
     */
    public static final String NOTIFICATIONE_AUTOBACKUP = "autoBackup";

    /**
     * Intent extra key holding the notification case.
     */
    public static final String NOTIFICATION_CASE = "notifCase";

    private static final String TAG = "PermissionManager";

    /**
     * Does nothing unless force is set, no folder is stored, or the backup folder is not writable.
     * The dialog has only a Yes button, so dismissing it leaves the settings unchanged. A null
     * launcher means Yes launches nothing.
     */
    public static void askPermissionbackupFolder(final Context ctx, final ActivityResultLauncher<Intent> act, boolean force) {
        final String folder = PreferencesHelper.getInstance().getHolder().getInternalMemoryFolder();

        if (force || StringUtils.isEmpty(folder) || !MemoryAccess.canWriteOnBackupDir()) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
            alertDialog.setTitle(R.string.backup_folder_select);

            alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // The persistable flag is asked for so that manageResultPermissions can later call
                // takePersistableUriPermission, which keeps access after a restart.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                if (act != null) {
                    act.launch(intent);
                }
            });

            alertDialog.show();
        }
    }

    /**
     * The && short-circuits, so on a device without the location feature this returns false and
     * never asks for the permission.
     */
    public static boolean checkLocationPermission(final Activity act) {
        return AppUtils.isFeatureLocationAvailable(act)
                && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, act, MyCarsConstants.REQUEST_ACCESS_FINE_LOCATION);
    }

    /**
     * Only checks the permission: unlike the Activity overloads, it never shows a dialog or starts
     * a request.
     */
    public static boolean checkPermission(final Context ctx, final String perm) {
        return ContextCompat.checkSelfPermission(ctx, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if permission is granted and has been granted. If not, requests permission.
     *
     * @param permission       permission to check
     * @param permissionTextId dialog text
     * @param act              activity to use for request
     * @param reqCode          request code
     * @return true if permission granted, false otherwise
     */
    public static boolean checkPermission(final String permission, int permissionTextId, Activity act, final int reqCode) {
        // Resolves the string resource here, so the String overload below does all the work.
        return checkPermission(permission, act.getString(permissionTextId), act, reqCode);
    }

    /**
     * Checks if permission is granted and has been granted. If not, requests permission.
     *
     * @param permission permission to check
     * @param act        activity to use for request
     * @param reqCode    request code
     * @return true if permission granted, false otherwise
     */
    public static boolean checkPermission(String permission, Activity act, final int reqCode) {
        return checkPermission(permission, R.string.permission_required, act, reqCode);
    }

    /**
     * Checks if permission is granted and has been granted. If not, requests permission.
     *
     * @param permission       permission to check
     * @param permissionString dialog string
     * @param act              activity to use for request
     * @param reqCode          request code
     * @return true if permission granted, false otherwise
     */
    public static boolean checkPermission(final String permission, final String permissionString,
                                          final Activity act, final int reqCode) {
        // Returns true at once when the permission is granted. Otherwise it always returns false,
        // even when a request is started, because the user's answer comes back later through the
        // activity's permission-result callback under reqCode.
        if (ContextCompat.checkSelfPermission(act, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale is shown after an earlier refusal. A Yes/No dialog with the given
            // title comes first: Yes sends the request, and No drops it, so nothing is requested
            // this time.
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
                alertDialog.setTitle(permissionString);

                alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                    ActivityCompat.requestPermissions(act, new String[]{permission}, reqCode);
                });

                alertDialog.setNegativeButton(R.string.no, (dialog, which) -> {
                });

                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(act, new String[]{permission}, reqCode);
            }

            return false;
        }

        return true;
    }

    /**
     * The result depends only on whether the backup folder can be written; the context is not
     * read.
     */
    public static boolean checkPermissionInternalStorage(final Context ctx) {
        return MemoryAccess.canWriteOnBackupDir();
    }

    /**
     * Posts an auto-cancelling, ongoing notification under the fixed id PERMISSION_NOTIFY, so a
     * later call replaces the earlier one instead of stacking a second notification.
     */
    public static void displayFolderPermissionNotificationBackup(final Context ctx, final String theCase) {
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(MyCarsIcons.getIconApplication())
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis());

        AndroidAPIManager manager = AndroidAPIManagerFactory.getAPIManager();
        final NotificationManager notificationManager = manager.getNotificationManager(ctx, builder);

        notificationManager.cancel(PendingIntentId.PERMISSION_NOTIFY);
        final CharSequence title = ctx.getText(R.string.permission_external_storage_required);
        final CharSequence text = ctx.getText(R.string.backup_folder_select);

        final Intent intent = new Intent(ctx, FolderPermissionActivity.class);
        // The case string travels in the NOTIFICATION_CASE extra, so FolderPermissionActivity can
        // tell what asked for the folder, for example NOTIFICATIONE_AUTOBACKUP.
        intent.putExtra(NOTIFICATION_CASE, theCase);
        final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_MUTABLE);

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);

        notificationManager.cancel(PendingIntentId.PERMISSION_NOTIFY);
        // The same id is used for the cancel above and for this notify; both must match for the
        // replacement to work.
        notificationManager.notify(PendingIntentId.PERMISSION_NOTIFY, builder.build());
        Log.i(TAG, "Displayed permission notification");
    }

    /**
     * The TAG parameter hides the class constant, so these log lines use the caller's tag. A
     * cancelled picker, a missing intent or a missing URI returns without changing anything.
     */
    public static void manageResultPermissions(final Activity act, final String TAG, final ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent resultData = result.getData();
            if (resultData != null) {
                final Uri uri = resultData.getData();
                if (uri != null) {
                    Log.i(TAG, "got uri: " + uri);

                    // A tree document id that covers a whole storage volume ends with a colon, for
                    // example "primary:", while a subfolder gives "primary:Backup". That is why a
                    // decoded URI ending in ':' is refused before any grant is kept.
                    final String uriDecoded = Uri.decode(uri.toString());
                    if (uriDecoded.endsWith(":")) {
                        Toast.makeText(act, "Cannot use root folder!", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // Only the read and write flags are passed here. The grant is kept before the
                    // URI is saved, so the saved folder stays usable after the app restarts.
                    act.getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Saves the full URI string along with its last path segment.
                    PreferencesHelper.getInstance().getHolder().setInternalMemoryFolder(uri.toString(), uri.getLastPathSegment());
                }
            }
        }
    }

}
