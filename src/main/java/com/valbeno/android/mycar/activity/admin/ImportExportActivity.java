/*
 * Runs the import/export screen. Two spinners pick a target and a file type, and the three buttons
 * build an ImportExportContext and hand it to an ImportExportProcessingFragment in the
 * import_export_processing container. The last-backup labels are refreshed on creation, whenever
 * the file type changes, and after the folder permission result returns. The fragment reports back
 * through endProcessing, which removes it. While the toolbar progress indicator is visible, a new
 * run only shows a wait message.
 */
package com.valbeno.android.mycar.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.admin.ImportExportContext.Mode;
import com.valbeno.android.mycar.activity.app.MyCarsToolbarActivity;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.backup.LocalBackupManager;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Date;

/**
 * Import / export screen: target (backup folder, send to, Dropbox) and file type, then export, full import or
 * merge import, processed by {@link ImportExportProcessingFragment}.
 */
public class ImportExportActivity extends MyCarsToolbarActivity implements ImportExportProcessingFragment.Processing {

    /**
     * Positions in the backupTargetValues spinner; any other position, such as 0, leaves both the
     * Dropbox and send-to flags false in the context.
     */
    private static final int TARGET_SEND_TO = 1;
    private static final int TARGET_DROPBOX = 2;

    private TextView mSdCarMyCarsPath;
    private TextView mLastBackupFile;
    private TextView mLastBackupDate;
    private Spinner mBackupTargetSpinner;
    private Spinner mFileTypeSpinner;

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires; the labels are re-read only after the permission result
     * has been handled.
     */
    private final ActivityResultLauncher<Intent> mFolderPermissionResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                PermissionManager.manageResultPermissions(this, "ImportExportActivity", result);
                setLastBackupFields();
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_export);

        //Verify if backup directory is granted, if not ask for it.
        PermissionManager.askPermissionbackupFolder(this, mFolderPermissionResult, false);

        mBackupTargetSpinner = findViewById(R.id.backup_target);
        mBackupTargetSpinner.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(this, R.array.backupTargetValues));
        mFileTypeSpinner = findViewById(R.id.backup_file_type);
        mFileTypeSpinner.setAdapter(MyCarsSpinnerAdapterFactory.createArrayAdapterFromResource(this, R.array.backup_file_types));
        // The saved type's ordinal is used as the spinner position, so the order of
        // backup_file_types entries must match the enum order that getFileType maps back from.
        mFileTypeSpinner.setSelection(LocalBackupManager.getLastBackupType().ordinal());
        mFileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setLastBackupFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSdCarMyCarsPath = findViewById(R.id.sdcard_mycars_path);
        mLastBackupFile = findViewById(R.id.last_backup_file);
        mLastBackupDate = findViewById(R.id.last_backup_date);
        // Must run after the three TextViews above are found, since it writes to all of them.
        setLastBackupFields();

        findViewById(R.id.full_export).setOnClickListener(v -> process(Mode.EXPORT));
        findViewById(R.id.full_import).setOnClickListener(v -> process(Mode.IMPORT_FULL));
        findViewById(R.id.merge_import).setOnClickListener(v -> process(Mode.IMPORT_MERGE));
    }

    /**
     * Converts the selected spinner position back into a file type, the reverse of the selection
     * made in onCreate.
     */
    private ExportFileTypeE getFileType() {
        return ExportFileTypeE.valueOf(mFileTypeSpinner.getSelectedItemPosition());
    }

    private void setLastBackupFields() {
        mSdCarMyCarsPath.setText(PreferencesHelper.getInstance().getHolder().getInternalMemoryFolderLastSegment());
        DocumentFile lastBackup = LocalBackupManager.getLastBackup(getFileType());
        // A null result or a file that no longer exists clears both labels instead of leaving
        // stale text.
        boolean exists = lastBackup != null && lastBackup.exists();
        mLastBackupFile.setText(exists ? lastBackup.getName() : null);
        mLastBackupDate.setText(exists ? DateUtils.formatUserDate(new Date(lastBackup.lastModified()), DateType.DATETIME) : null);
    }

    private void process(Mode mode) {
        // The toolbar progress visibility serves as the busy flag, so a second click during
        // processing only shows a toast.
        if (View.VISIBLE == findViewById(R.id.toolbarProgress).getVisibility()) {
            Toast.makeText(this, R.string.progress_please_wait, Toast.LENGTH_LONG).show();
            return;
        }
        final int target = mBackupTargetSpinner.getSelectedItemPosition();
        // Only the Dropbox target goes through the pro check; the run is abandoned unless
        // checkProRequired returns true.
        if (TARGET_DROPBOX == target && !MyCarsState.checkProRequired(this, null)) {
            return;
        }
        final ExportFileTypeE fileType = getFileType();
        // For example, target position 2 gives dropbox=true and sendTo=false, and the file name is
        // the default one for the chosen type.
        final ImportExportContext context = new ImportExportContext(mode, MemoryAccess.getDefaultFileName(fileType),
                fileType, TARGET_DROPBOX == target, TARGET_SEND_TO == target);
        // Replace swaps out any fragment already in the container, so at most one processing
        // fragment is attached there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.import_export_processing, ImportExportProcessingFragment.newInstance(context, this))
                .commit();
    }

    @Override
    public void endProcessing() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.import_export_processing);
        // If nothing is attached to the container, there is nothing to remove and no transaction
        // is committed.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
