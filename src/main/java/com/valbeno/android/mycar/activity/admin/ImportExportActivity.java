package com.valbeno.android.mycar.activity.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.backup.BackupManager;
import com.valbeno.android.mycar.db.DataChangeListener;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.io.AbstractSDCardDatabaseExporter;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.io.File;
import java.util.Date;

public class ImportExportActivity extends MyCarsActivity implements TrackerEvents {

    private static final int DIALOG1_CONFIRM_IMPORT = 0;

    private ProgressDialog mPDialog;
    private TextView mProgressText;
    private TextView mSdCarMyCarsPath;
    private TextView mLastBackupFile;
    private TextView mLastBackupDate;
    private Spinner mBackupTargetSpinner;
    private Spinner mFileTypeSpinner;
    private ExportFileTypeE mFileType = BackupManager.getLastBackupType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_export);

        // Analytics track
        MyCarTracker.getInstance().trackPageView("/importExport");

        //Verify if backup directory exists, if not create it.
        BackupManager.verifyBackupDir();

        switch (this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        mBackupTargetSpinner = (Spinner) findViewById(R.id.backup_target);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.backupTargetValues, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBackupTargetSpinner.setAdapter(adapter);

        mFileTypeSpinner = (Spinner) findViewById(R.id.backup_file_type);
        adapter = ArrayAdapter.createFromResource(this, R.array.backup_file_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFileTypeSpinner.setAdapter(adapter);
        mFileTypeSpinner.setSelection(mFileType.ordinal());

        mFileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, final long id) {
                mFileType = ExportFileTypeE.valueOf(position);
                setLastBackupFields(mFileType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mProgressText = (TextView) findViewById(R.id.backup_restore_progress);
        mSdCarMyCarsPath = (TextView) findViewById(R.id.sdcard_mycars_path);
        mSdCarMyCarsPath.setText(AbstractSDCardDatabaseExporter.DIR_NAME);

        mLastBackupFile = (TextView) findViewById(R.id.last_backup_file);
        mLastBackupDate = (TextView) findViewById(R.id.last_backup_date);
        setLastBackupFields(mFileType);

        Button fullImportButton = (Button) findViewById(R.id.full_import);
        fullImportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DIALOG1_CONFIRM_IMPORT);
            }
        });

        Button fullExportButton = (Button) findViewById(R.id.full_export);
        fullExportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProgressText.setText(null);
                mPDialog = ProgressDialog.show(ImportExportActivity.this, getText(R.string.title_import_export), getText(R.string.progress_please_wait), true, false);

                BackupThread backupThread = new BackupThread();
                backupThread.start();
            }
        });
    }

    // Override the onCreateDialog() callback method
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG1_CONFIRM_IMPORT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.are_you_sure);
                builder.setMessage(R.string.import_are_you_sure);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mProgressText.setText(null);
                        mPDialog = ProgressDialog.show(ImportExportActivity.this, getText(R.string.title_import_export), getText(R.string.progress_please_wait), true, true);

                        RestoreThread restoreThread = new RestoreThread();
                        restoreThread.start();
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                dialog = builder.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    private class BackupThread extends Thread {

        private DataStatistics stats = null;

        @Override
        public void run() {
            BackupManager backupManager = new BackupManager(ImportExportActivity.this);
            stats = backupManager.backupAll(mFileType, true);
            handler.sendEmptyMessage(0);
        }

        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                mPDialog.dismiss();
                trackImportExportStats(stats);
                String resultsTextFormat = getString(R.string.data_export_ok);
                String resultsText = ImportExportActivity.getImportExportText(stats, resultsTextFormat);
                mProgressText.setText(resultsText);

                if (1 == mBackupTargetSpinner.getSelectedItemPosition()) {
                    File lastBackup = BackupManager.getLastBackup(mFileType);
                    if (lastBackup.exists()) {
                        Uri uri = Uri.fromFile(lastBackup);
                        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
                        sendMailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        sendMailIntent.setType("text/xml");
                        startActivity(Intent.createChooser(sendMailIntent, getString(R.string.send_to)));
                    }

                    // Analytics track
                    MyCarTracker.getInstance().trackPageView("/exportXMLSendTo");
                } else {
                    // Analytics track
                    MyCarTracker.getInstance().trackPageView("/exportXML");
                }

                // Update backup file name and date.
                setLastBackupFields(mFileType);
            }

        };

    }

    private void setLastBackupFields(ExportFileTypeE fileType) {
        mLastBackupDate.setText(null);
        File lastBackup = BackupManager.getLastBackup(mFileType);
        if (lastBackup != null) {
            mLastBackupFile.setText(lastBackup.getName());

            if (lastBackup.exists()) {
                Date lastBackupDate = new Date(lastBackup.lastModified());
                mLastBackupDate.setText(DateUtils.formatUserDate(lastBackupDate, DateType.DATETIME));
            }
        }
    }

    private class RestoreThread extends Thread {

        private final StringBuilder progressTextString = new StringBuilder();
        private DataStatistics stats = null;
        private int errorCount = 0;

        @Override
        public void run() {
            BackupManager backupManager = new BackupManager(ImportExportActivity.this);
            stats = backupManager.restoreAll(mFileType, msgHandler);
            endHandler.sendEmptyMessage(0);
        }

        private Handler endHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                mPDialog.dismiss();

                if (errorCount == 0) {
                    trackImportExportStats(stats);
                    String resultsTextFormat = getString(R.string.data_import_ok);
                    mProgressText.append("\n");
                    mProgressText.append(resultsTextFormat);
                    setLastBackupFields(mFileType);
                }
                // Analytics track
                MyCarTracker.getInstance().trackPageView("/importXML");

                MyCarDbAdapter.notifyDataChange(DataChangeListener.DataType.CAR);
            }

        };

        private Handler msgHandler = new Handler() {
            private String lastEntityName;
            private int entityCount = 0;

            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {

                    // 502: progress message carrying the name of the restored entity
                    if (msg.what == 502) {

                        if (lastEntityName == null) {
                            progressTextString.append(msg.obj);
                            progressTextString.append(": ");
                            progressTextString.append(1);
                            entityCount = 1;
                        } else if (!lastEntityName.equals(msg.obj)) {
                            progressTextString.append("\n");
                            progressTextString.append(msg.obj);
                            progressTextString.append(": ");
                            progressTextString.append(1);
                            entityCount = 1;
                        } else {
                            entityCount++;
                            final int index = progressTextString.lastIndexOf(": ");
                            if (index != -1) {
                                progressTextString.replace(index + 2, progressTextString.length(), Integer.toString(entityCount));
                            }
                        }
                        lastEntityName = msg.obj.toString();

                        mProgressText.setText(progressTextString.toString());
                    } else {
                        if (msg.what == 200) {
                            errorCount++;
                        }
                        progressTextString.append(msg.obj.toString());
                        mProgressText.setText(progressTextString.toString());
                    }
                }
            }
        };
    }

    private static String getImportExportText(final DataStatistics stats, final String resultsTextFormat) {
        final String resultsText = String.format(resultsTextFormat, stats.getNumberOfCars(), stats.getNumberOfRefuels(), stats.getNumberOfServiceRecords(),
                stats.getNumberOfServiceCategories(), stats.getNumberOfReminders(), stats.getNumberOfBillTypes(), stats.getNumberOfBills());
        return resultsText;
    }

    private static void trackImportExportStats(final DataStatistics stats) {
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "Cars", stats.getNumberOfCars());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "Refuels", stats.getNumberOfRefuels());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "BillTypes", stats.getNumberOfBillTypes());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "Bills", stats.getNumberOfBills());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "Services", stats.getNumberOfServiceRecords());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "ServicesCategories", stats.getNumberOfServiceCategories());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "FuelSubtype", stats.getNumberOfFuelSubtypes());
        MyCarTracker.getInstance().trackEvent("Admin", "Export", "Reminders", stats.getNumberOfReminders());
    }
}
