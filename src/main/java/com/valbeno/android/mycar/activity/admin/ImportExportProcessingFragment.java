/*
 * Runs one import or export of the app's data on screen, driven by a parcelled ImportExportContext
 * that gives the mode, file name, file type and whether Dropbox or a send-to chooser is used.
 * processImportExport runs from onCreateView: an export starts a BackupTask at once or after a
 * Wi-Fi question, while an import first shows a confirmation dialog and continues through
 * confirmImport into a RestoreTask. Both tasks work in doInBackground and report through a
 * MessageHandler that writes progress into mProgressText, then summarise the result and send
 * tracker events in onPostExecute. A restore pauses remote sync first and re-enables it
 * afterwards.
 */
package com.valbeno.android.mycar.activity.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import androidx.documentfile.provider.DocumentFile;

import java.util.List;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.admin.ImportExportContext.Mode;
import com.valbeno.android.mycar.activity.app.MyCarsBasicFragment;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.backup.LocalBackupManager;
import com.valbeno.android.mycar.backup.dropbox.DropboxManagerDefaultImpl;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.PictureDao;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.CrashLogger;
import com.valbeno.android.utils.MessageHandlerUtil;
import com.valbeno.android.utils.NetworkHelper;

public class ImportExportProcessingFragment extends MyCarsBasicFragment implements TrackerEvents {
  /**
   * Bundle key under which newInstance stores the ImportExportContext and onCreate reads it back.
   */
  private static final String CONTEXT = "context";

  private ImportExportContext mContext;
  private DropboxManagerDefaultImpl mDropboxManager = null;
  /**
   * Set directly by newInstance rather than through the arguments bundle, so only this instance
   * holds the callback used by abortImport.
   */
  private Processing mProcessing;
  private View mView;
  private TextView mProgressText;

  /**
   * Request code passed with setTargetFragment when the import confirmation dialog is shown.
   */
  private static final int DIALOG1_CONFIRM_IMPORT = 0;

  /**
   * Writes a backup on a worker thread and reports the outcome on the UI thread. It must be
   * created after onCreateView has set mProgressText, because its handler writes into that view.
   */
  private class BackupTask extends AsyncTask<Void, Void, Void> {

    private DataStatistics stats = null;
    private final ImportExportProcessingFragment.MessageHandler msgHandler;

    public BackupTask() {
      super();
      msgHandler = new ImportExportProcessingFragment.MessageHandler(mProgressText);
    }

    @Override
    protected Void doInBackground(Void... params) {

      LocalBackupManager backupManager = new LocalBackupManager(getActivity());

      // The handler is attached even for local-only backups, so any Dropbox messages land in the
      // same progress text.
      mDropboxManager.setHandler(msgHandler);

      MessageHandlerUtil.pushMessageInfo(msgHandler, "--> " + mContext.getFileName() + "\n");

      // backupAll is used when Dropbox is chosen, backupAllOnlyLocal otherwise; either way the
      // returned statistics drive onPostExecute.
      if (mContext.isUseDropbox()) {
        stats = backupManager.backupAll(mContext.getFileType(), msgHandler);
      } else {
        stats = backupManager.backupAllOnlyLocal(mContext.getFileType(), msgHandler);
      }

      return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Void filename) {
      hideProgressBar();
      trackImportExportStats(stats);

      // On failure, appends the export-failed string plus stats.errorMessage when present, and
      // sends no export events.
      if (!stats.statusOk) {
        StringBuilder builder = new StringBuilder(mProgressText.getText().toString());
        builder.append(getString(R.string.data_export_ko));
        builder.append("\n");

        String error = stats.errorMessage;
        if (error != null) {
          builder.append(error);
        }
        mProgressText.append(builder);
      } else {
        String text = getString(R.string.data_export_ok);
        // The success string is a format pattern filled with the seven counts from
        // getImportExportText.
        text = getImportExportText(stats, text);
        mProgressText.append(text);

        if (mContext.isWithSendTo()) {
          // Use Send to feature
          DocumentFile backupFile = LocalBackupManager.getLastBackup(mContext.getFileType());
          if (backupFile != null && backupFile.exists()) {
            Uri uri = backupFile.getUri();

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The MIME type follows the file name: a name ending in "csv" gives text/csv, any
            // other gives text/xml.
            sendIntent.setType(backupFile.getName().endsWith("csv") ? "text/csv" : "text/xml");
            startActivity(Intent.createChooser(sendIntent,
                getString(R.string.use_send_to_feature)));
          }

          MyCarTracker.getInstance().trackEvent(
              "Admin",
              "Export",
              "/exportXMLSendTo",
              1L);
        }

        if (mContext.isUseDropbox()) {
          MyCarTracker.getInstance().trackEvent(
              "Admin",
              "Export",
              "/exportDropbox",
              1L);

        } else {
          MyCarTracker.getInstance().trackEvent(
              "Admin",
              "Export",
              "/exportXML",
              1L);
        }
      }
    }
  }

  /**
   * Restores data from a local file or from a Dropbox download on a worker thread. The sync state
   * and context are captured in the constructor, on the UI thread, so onPostExecute can restore
   * sync with the same values.
   */
  private class RestoreTask extends AsyncTask<Void, Void, Void> {

    private DataStatistics stats = null;
    private ImportExportProcessingFragment.MessageHandler msgHandler;
    private boolean isDataSyncActive;
    boolean useFullImport;
    private Context ctx;

    public RestoreTask(boolean useFullImport, Context ctx) {
      super();
      msgHandler = new ImportExportProcessingFragment.MessageHandler(mProgressText);
      isDataSyncActive = RemoteDbHelper.getInstance().isActive();
      this.useFullImport = useFullImport;
      this.ctx = ctx;
    }

    @Override
    protected Void doInBackground(Void... params) {
      MessageHandlerUtil.pushMessageInfo(msgHandler, "<-- " + mContext.getFileName() + "\n");

      // Stop sync
      if (isDataSyncActive) {
        RemoteDbHelper.getInstance().forceResetAll(false);
      }

      boolean proceed = true;
      if (mContext.isUseDropbox()) {
        // The chosen Dropbox file name is saved to preferences before the download starts.
        PreferencesHelper.getInstance().getHolder().setDropboxFileName(mContext.getFileName());

        MessageHandlerUtil.pushMessageInfo(msgHandler, getText(R.string.dropbox_connect).toString());
        MessageHandlerUtil.pushMessageInfo(msgHandler, "\n");
        // Download file from dropbox
        mDropboxManager.setHandler(msgHandler);
        // A failed download sets proceed to false, which skips the whole local restore and leaves
        // stats null, so onPostExecute reports a failure.
        proceed = mDropboxManager.restore(mContext.getFileName());
        if (proceed) {
          MessageHandlerUtil.pushMessageInfo(msgHandler, getText(R.string.dropbox_restore).toString());
          MessageHandlerUtil.pushMessageInfo(msgHandler, "\n");
        }
      }

      if (proceed) {
        // insert data into db
        LocalBackupManager backupManager = new LocalBackupManager(getActivity());

        // The restore always reads the local backup file by name, which for Dropbox is the one
        // just downloaded; a missing file also leaves stats null.
        DocumentFile src = MemoryAccess.getBackupFileAsDocFile(mContext.getFileName(), false);
        if (src != null && src.exists()) {

          stats = backupManager.restoreAll(src.getUri(), useFullImport, msgHandler, false);

          // Pictures are restored only for Dropbox imports, with a writable adapter that is closed
          // in finally; a failure here is logged to the crash log and does not change stats.
          if (mContext.isUseDropbox()) {
            MyCarDbAdapter dbAdapter = new MyCarDbAdapter(getContext());
            try {
              dbAdapter.openWriteable();

              mDropboxManager.restorePictures(dbAdapter, msgHandler);
            } catch (Exception e) {
              CrashLogger.e(getActivity(), "Cannot restore pics", e.getMessage(),
                  "DropboxLog.txt");
            } finally {
              dbAdapter.close();
            }

          }

          // Reminders are rechecked after every restore that found its source file, whether it
          // succeeded or not.
          ReminderManager.checkReminders(getActivity());
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void filename) {
      MyCarTracker.getInstance().trackEvent(
          "Admin",
          "Import",
          "/importXML",
          1L);

      hideProgressBar();
      CharSequence text = null;
      // The import counts as failed if there are no statistics, they report an error, or the
      // handler saw at least one error message (what 200), even when stats.statusOk is true.
      if (stats == null || !stats.statusOk || msgHandler.getErrorCount() > 0) {
        StringBuilder builder = new StringBuilder();

        builder.append(getString(R.string.data_import_ko));

        if (stats != null && stats.errorMessage != null) {
          builder.append("\n");
          builder.append(stats.errorMessage);
        }

        builder.append("\n");

        text = builder;

      } else {
        trackImportExportStats(stats);
        text = getString(R.string.data_import_ok);

        mProgressText.append("\n");
      }

      mProgressText.append(text);

      // Sync is re-enabled and a full push to the remote starts whatever the import outcome, but
      // only if sync was active when the task was built.
      if (isDataSyncActive) {
        // Restore default state
        RemoteDbHelper.getInstance().enableDefault();

        RemoteDbHelper.getInstance().startPushAllToRemoteTask(ctx);
      }
    }
  }

  /**
   * Fills the status pattern with, in order, cars, refuels, service records, service categories,
   * reminders, bill types and bills, so the string resource must use its placeholders in that
   * order.
   */
  private static String getImportExportText(DataStatistics stats, String status) {

    return String.format(status,
        Integer.valueOf(stats.getNumberOfCars()),
        Integer.valueOf(stats.getNumberOfRefuels()),
        Integer.valueOf(stats.getNumberOfServiceRecords()),
        Integer.valueOf(stats.getNumberOfServiceCategories()),
        Integer.valueOf(stats.getNumberOfReminders()),
        Integer.valueOf(stats.getNumberOfBillTypes()),
        Integer.valueOf(stats.getNumberOfBills()));
  }

  /**
   * Turns worker messages into text in the progress view. Runs of messages with what 502 and the
   * same obj collapse into one "name: count" line; for example obj values "Cars", "Cars",
   * "Refuels" give "Cars: 2" then a new line "Refuels: 1".
   */
  private static class MessageHandler extends Handler {
    private String lastEntityName;
    /**
     * Length of the current run of identical 502 messages, shown after the last ": " in the view.
     */
    private int entityCount = 0;
    /**
     * Number of messages with what 200 seen so far; RestoreTask treats any value above zero as a
     * failed import.
     */
    private int errorCount = 0;
    private final TextView textView;

    public MessageHandler(TextView textView) {
      this.textView = textView;
    }

    /**
     * @return the errorCount
     */
    public int getErrorCount() {
      return this.errorCount;
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg != null) {

        if (msg.what == 502) {

          if (lastEntityName == null) {

            if (msg.obj != null) {
              textView.append(msg.obj.toString());
            }
            textView.append(": 1");
            entityCount = 1;

          } else if (lastEntityName.equals(msg.obj)) {
            entityCount++;

            // Rewrites the whole text so that everything after the last ": " becomes the new
            // count; if no ": " is found the view is left unchanged.
            StringBuilder builder = new StringBuilder(textView.getText());
            int pos = builder.lastIndexOf(": ");
            if (pos != -1) {
              pos += 2;
              builder.replace(pos, builder.length(), Integer.toString(entityCount));
              textView.setText(builder);
            }

          } else {
            textView.append("\n");

            if (msg.obj != null) {
              textView.append(msg.obj.toString());
            }
            textView.append(": 1");
            entityCount = 1;
          }

          lastEntityName = msg.obj.toString();

          // Returning here keeps 502 messages out of the error check below.
          return;

        } else if (msg.what == MessageHandlerUtil.MSG_INFO) {

          if (msg.obj != null) {
            textView.append(msg.obj.toString());
          }

        } else if (msg.what == 600) {

          if (msg.obj != null) {
            Toast.makeText(textView.getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
          }
        }

        // Checked apart from the chain above, so a message with what 200 both raises errorCount
        // and has its text appended.
        if (msg.what == 200) {
          ++errorCount;

          if (msg.obj != null) {
            textView.append(msg.obj.toString());
          }
        }

      }
    }
  }

  /**
   * Only the context goes into the arguments bundle; the Processing callback is assigned to the
   * instance.
   */
  public static ImportExportProcessingFragment newInstance(ImportExportContext context, Processing processing) {
    ImportExportProcessingFragment frag = new ImportExportProcessingFragment();
    Bundle args = new Bundle();
    args.putParcelable(CONTEXT, context);
    frag.setArguments(args);
    frag.mProcessing = processing;
    return frag;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(R.string.title_import_export);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // mContext and mDropboxManager are set here, before onCreateView calls processImportExport,
    // which needs both.
    mContext = getArguments().getParcelable(CONTEXT);

    mDropboxManager = new DropboxManagerDefaultImpl(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mView = inflater.inflate(R.layout.import_export_processing, container, false);

    int currentOrientation = getResources().getConfiguration().orientation;

    // Fixes the activity to its current orientation, so rotating the device does not recreate the
    // activity while a task is still writing to mProgressText.
    switch (currentOrientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
    }

    mProgressText = (TextView) mView.findViewById(R.id.backup_restore_progress);

    // Processing starts each time the view is created, right after mProgressText is found.
    processImportExport();

    return mView;
  }

  private void processImportExport() {

    if (Mode.EXPORT.equals(mContext.getMode())) {

      mProgressText.setText(null);

      displayProgressBar();

      int picsCount = getPicsCount();

      // The Wi-Fi question is skipped when Dropbox is not used, there are no pictures, or Wi-Fi is
      // online; in those cases the image backup flag is set to true.
      if (!mContext.isUseDropbox() || picsCount == 0 || NetworkHelper.isWifiOnline(getContext())) {
        PreferencesHelper.getInstance().getHolder().setImageBackupRequired(true);
        new BackupTask().execute();

      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.process_pictures_without_wifi);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            PreferencesHelper.getInstance().getHolder().setImageBackupRequired(true);
            new BackupTask().execute();
          }

        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialogInterface,
                              int which) {
            PreferencesHelper.getInstance().getHolder().setImageBackupRequired(false);
            // Answering no still runs the backup, only with the image backup flag cleared.
            new BackupTask().execute();
          }

        });
        builder.show();
      }

    } else if (Mode.IMPORT_FULL.equals(mContext.getMode())) {
      // Full and merge imports differ only in the flag passed to the confirmation dialog; nothing
      // is restored until confirmImport runs.
      ImportExportProcessConfirmDialogFragment newFragment = ImportExportProcessConfirmDialogFragment.newInstance(true);
      newFragment.setTargetFragment(this, DIALOG1_CONFIRM_IMPORT);
      newFragment.show(getActivity().getSupportFragmentManager(), "impexp_dialog");

    } else if (Mode.IMPORT_MERGE.equals(mContext.getMode())) {
      ImportExportProcessConfirmDialogFragment newFragment = ImportExportProcessConfirmDialogFragment.newInstance(false);
      newFragment.setTargetFragment(this, DIALOG1_CONFIRM_IMPORT);
      newFragment.show(getActivity().getSupportFragmentManager(), "impexp_dialog");
    }

  }

  /**
   * Counts stored picture names with a readable adapter that is closed in finally even when the
   * query throws; exceptions still reach the caller.
   */
  private int getPicsCount() {
    int picsCount;
    MyCarDbAdapter dbAdapter = new MyCarDbAdapter(getContext());
    try {
      dbAdapter.openReadable();
      List<String> pics = PictureDao.getAllPictureNames(dbAdapter);

      picsCount = pics.size();

    } finally {
      dbAdapter.close();
    }
    return picsCount;
  }

  private void startImport(boolean useFullImport) {
    displayProgressBar();
    // The task takes getContext() now so it can restart sync later without looking up the fragment
    // again.
    new RestoreTask(useFullImport, getContext()).execute();
  }

  public void abortImport() {
    mProcessing.endProcessing();
  }

  public void confirmImport(final boolean useFullImport) {
    // The image backup flag is cleared first, so it stays false unless the user answers yes below.
    PreferencesHelper.getInstance().getHolder().setImageBackupRequired(false);

    mProgressText.setText(null);

    // When Dropbox is used and Wi-Fi is not online, the user chooses whether pictures are handled;
    // either answer starts the same import, only the flag differs.
    if (mContext.isUseDropbox() && getPicsCount() >= 0
        && !NetworkHelper.isWifiOnline(getContext())) {

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.process_pictures_without_wifi);
      builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          PreferencesHelper.getInstance().getHolder().setImageBackupRequired(true);
          startImport(useFullImport);
        }

      });
      builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface,
                            int which) {
          PreferencesHelper.getInstance().getHolder().setImageBackupRequired(false);
          startImport(useFullImport);
        }

      });
      builder.show();

    } else {
      startImport(useFullImport);
    }
  }

  /**
   * Callback the hosting screen supplies to learn that processing has ended.
   */
  public interface Processing {
    void endProcessing();
  }

  /**
   * Sends one tracker event per statistic, with the count as the value, under the "Export" action
   * for both exports and imports. Unlike getImportExportText it also reports fuel subtypes. stats
   * must not be null.
   */
  private static void trackImportExportStats(DataStatistics stats) {
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "Cars",
        stats.getNumberOfCars());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "Refuels",
        stats.getNumberOfRefuels());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "BillTypes",
        stats.getNumberOfBillTypes());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "Bills",
        stats.getNumberOfBills());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "Services",
        stats.getNumberOfServiceRecords());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "ServicesCategories",
        stats.getNumberOfServiceCategories());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "FuelSubtype",
        stats.getNumberOfFuelSubtypes());
    MyCarTracker.getInstance().trackEvent(
        "Admin",
        "Export",
        "Reminders",
        stats.getNumberOfReminders());
  }
}
