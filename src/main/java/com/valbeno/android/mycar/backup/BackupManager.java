/*
 * Creates and restores backups of the app's database through exporters and importers obtained from
 * DatabaseExporterFactory. Each export type's backup file path comes from an exporter built with a
 * null context, and that file's last-modified time serves as the backup date. The newer of the CSV
 * and XML files decides the last backup type. backgroundBackupIfNeeded compares that date with the
 * "gasoline" database file and exports with the default type when the database is newer or no
 * backup exists. restoreAll wipes the database, recreates default data and imports, with
 * data-change and preference listeners switched off until its finally block.
 */
package com.valbeno.android.mycar.backup;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.DatabaseEnums;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.io.AbstractSDCardDatabaseExporter;
import com.valbeno.android.mycar.io.DatabaseExporter;
import com.valbeno.android.mycar.io.DatabaseExporterFactory;
import com.valbeno.android.mycar.io.DatabaseImporter;
import com.valbeno.android.mycar.model.ExportFileTypeE;

import java.io.File;
import java.util.Date;

public class BackupManager {

  private static final String TAG = "BackupManager";

  /**
   * Context used to locate the database file, build exporters and importers, and open the database
   * adapter.
   */
  private Context mAppCtx;
  
  /**
   * Constructor
   * @param context
   */
  public BackupManager(Context context) {
    this.mAppCtx = context;
    // Every construction tries to create the backup directory so later exports have a place to
    // write; the returned flag is ignored.
    verifyBackupDir();
  }
  
  
  private static String getFileNameFullPath(ExportFileTypeE exportFileType) {
    // A null context is passed because only the file path is read from this exporter; no data is
    // exported.
    DatabaseExporter dbExporter = DatabaseExporterFactory.getDatabaseExporter(exportFileType, null);
    return dbExporter.getFileNameFullPath();
  }
  /**
   * Backup the data in the database if needed.
   * <p>
   * This method checks whether the database was modified after the last backup
   */
  public void backgroundBackupIfNeeded() {
    // Nothing happens unless automatic backup is enabled in the preferences.
    if (PreferencesHelper.getInstance().getHolder().isAutomaticBackupEnabled()) {
      // check date of database
      File mdbFile = mAppCtx.getDatabasePath("gasoline");
      // check last backup
      ExportFileTypeE backupType = getLastBackupType();
      // The date comes from whichever of the CSV or XML files is newest, or is null when neither
      // exists.
      Date lastBackupDate = getLastBackupDate(backupType);
      // A backup runs when there is no backup file or the database changed after it, e.g. backup
      // at 1000 ms and database modified at 2000 ms triggers an export; File.lastModified() gives
      // 0 for a missing database file, so then only a missing backup triggers one.
      if (lastBackupDate == null || (lastBackupDate.getTime() < mdbFile.lastModified())) {
        // backup all data
        DataStatistics stats = backupAll(true);
      }
    }
  }
  
  
  public static Date getLastBackupDate(ExportFileTypeE exportFileTypeE) {
    Date lastBackDate = null;
    // The returned date is null when the file for this type does not exist, otherwise the file's
    // last-modified time.
    File myFile = new File(getFileNameFullPath(exportFileTypeE));
    if (myFile.exists()) {
      lastBackDate = new Date(myFile.lastModified());
      if (ApplicationUtils.isDebug())
        Log.d(TAG, "Last backup date: " + lastBackDate );
    }
    return lastBackDate;
  }

  public static File getLastBackup(ExportFileTypeE exportFileTypeE) {
    // The File is returned whether or not it exists; callers must check exists() themselves.
    File myFile = new File(getFileNameFullPath(exportFileTypeE));
    return myFile;
  }
  
  
  public static ExportFileTypeE getLastBackupType() {
    // DEFAULT is kept when neither a CSV nor an XML backup file exists.
    ExportFileTypeE retType = ExportFileTypeE.DEFAULT;
    Date csvDate = getLastBackupDate(ExportFileTypeE.CSV);
    Date xmlDate = getLastBackupDate(ExportFileTypeE.XML);
    if(xmlDate != null) {
      if(csvDate == null) {
        retType = ExportFileTypeE.XML;
      }
      // choose last backup type
      else if(xmlDate.after(csvDate)) {
        retType = ExportFileTypeE.XML;
      } 
      // else CSV
      else {
        retType = ExportFileTypeE.CSV;
      }
    } else {
      if(csvDate != null) {
        retType = ExportFileTypeE.CSV;
      }
    }
    return retType;
  }
  



  /**
   * Creates the backup dir on writable external storage if it does not exist
   */
  public static boolean verifyBackupDir() {
    boolean dirOk = false;
    // Nothing is created when the external storage root is not writable.
    boolean isSDWritable = Environment.getExternalStorageDirectory().canWrite();
    if (isSDWritable) {
      String fileName = AbstractSDCardDatabaseExporter.DIR_NAME;
      File myFile = new File(fileName);
      if (!myFile.exists()) {
        myFile.mkdir();
        Log.i(TAG, "Created export/import dir: " + fileName);
      } else {
        // A plain file sitting on the directory's path is deleted and replaced by a directory.
        if (myFile.exists() && !myFile.isDirectory()) {
          myFile.delete();
          myFile.mkdir();
        }
      }
    }

    return dirOk;
  }

  
  /**
   * Backup all data in a file
   * @param exportType
   * @return
   */
  public DataStatistics backupAll(ExportFileTypeE exportType, boolean force) {
    DataStatistics stats = exportData(exportType);
    return stats;
  }
  
  /**
   * Backup all data in a file of the default type
   */
  public DataStatistics backupAll(boolean force) {
    DataStatistics stats = exportData(ExportFileTypeE.DEFAULT);
    return stats;
  }
  
  /**
   * Launch the export of the data.
   */
  private DataStatistics exportData(ExportFileTypeE exportType) {
    
    // Start time for the export duration written to the log below.
    long ini = System.currentTimeMillis();
    // generate exporter
    DatabaseExporter dbExporter = DatabaseExporterFactory.getDatabaseExporter(exportType, mAppCtx);

    // saveAll writes the backup file and returns the car and refuel counts reported in the log
    // line.
    DataStatistics stats = dbExporter.saveAll();
    long fin = System.currentTimeMillis();
    Log.i(TAG,
        "Exported " + stats.getNumberOfCars() + " cars / " + stats.getNumberOfRefuels() + " refuels in " + (fin - ini)
            + "ms");
    return stats;
  }
  
  
  public DataStatistics restoreAll(ExportFileTypeE exportType, Handler handler) {
    DataStatistics importStats = null;
    
    MyCarDbAdapter mDbHelper = new MyCarDbAdapter(mAppCtx);
    // Exceptions from opening or resetting the database are not caught here and reach the caller
    // after the finally block restores the listeners.
    try {
      mDbHelper.openWriteable();
      
      // Listeners are switched off before the wipe and the import so their callbacks are not
      // triggered by these bulk changes.
      PreferencesHelper.getInstance().disablePrefsListeners();
      
      // disable listener
      MyCarDbAdapter.setDataChangeListenerEnabled(false);
      
      // clean previous data
      mDbHelper.resetAll(true);
        
      // Created before the inner try so the catch can mark a failure on it; a successful import
      // replaces it with the importer's own statistics.
      importStats = new DataStatistics();
      try {
  
        // create default data
        DatabaseEnums.createResetedData(mDbHelper.getMDb(), mAppCtx);
        
        // import data
        DatabaseImporter importer = DatabaseExporterFactory.getDatabaseImporter(exportType, mAppCtx, handler);
        // The importer is chosen by export type and receives the handler passed in by the caller.
        importStats = importer.importData();
  
        // if fuelsubTypes are not defined, create default 
        if(EnumDao.getAllFuelSubtypes(mDbHelper).length == 0) {
          DatabaseEnums.createDefaultFuelSubtype(mDbHelper.getMDb(), mAppCtx);
        }
        
        // if driving styles are not defined, create default 
        if(EnumDao.getAllDrivingStylesString(mDbHelper).length == 0) {
          // When the import left no driving styles, the reset default data is created again.
          DatabaseEnums.createResetedData(mDbHelper.getMDb(), mAppCtx);
        }
          
      } catch(Exception e) {
        Log.e(TAG, "Cannot import data", e);
        MyCarTracker.getInstance().trackError("Import", e.getMessage(), 1);
        // Any import exception is turned into a failed status with the exception's localized
        // message instead of being thrown.
        importStats.statusOk = false;
        importStats.errorMessage = e.getLocalizedMessage();
      }
    
    } finally {
      if (mDbHelper != null) {
        mDbHelper.close();
      }
      // Listeners are re-enabled even when the restore fails.
      MyCarDbAdapter.setDataChangeListenerEnabled(true);
      PreferencesHelper.getInstance().enablePrefsListeners();
    }
    return importStats;
  }
  
}
