package com.valbeno.android.mycar.io;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Acess to SDCARD
 */
public abstract class SDCardAccess {

    private static final String TAG = "SDCardAccess";

    private static final String BACKUP_FILE_EXTENSION      = ".bak";
    private static final String BACKUP_FILE_EXTENSION_TEMP = ".temp";

    public static final String DEFAULT_BACKUP_FOLDER = "mycar";
    public static final String BETA_BACKUP_FOLDER = "mycar_test";

    /**
     * Shared by all instances; held while the finished temp backup is renamed onto the default
     * file.
     */
    public static final Object[] sDataLock = new Object[] {};

    final MyCarDbAdapter mDbHelper;
    final Context mAppCtx;

    BufferedOutputStream _bos;
    
    /**
     * Constructor
     * @param ctx The application context
     */
    SDCardAccess(Context ctx) {
        mDbHelper = new MyCarDbAdapter(ctx);
        mAppCtx = ctx;
    }

    /**
     * Creates files' dir
     */
    private static void createCheckDir(File file) {
        // Creates only one directory level (mkdir, not mkdirs), so the parent must already exist.
        // A plain file at the path is deleted and replaced by a directory.
        if (!file.exists()) {
            boolean dirCreated = file.mkdir();
            Log.i(TAG, "Created="+dirCreated+" for export/import dir: " + file.toString());
        }else if (file.exists() && !file.isDirectory()) {
            file.delete();
            file.mkdir();
        }
    }

    /**
     * Return the root backup directory. Verifies and create it if it doesn't exist
     * @return The backup dir
     */
    public static String getBackupDir() {
        // The result always ends with "/", e.g. "<external root>/mycar/", so callers append file
        // names directly. Creation is tried only when the external root is writable.
        StringBuilder sb = new StringBuilder();
        File root = Environment.getExternalStorageDirectory();
        sb.append(root.getPath());
        sb.append("/");
        sb.append(DEFAULT_BACKUP_FOLDER);
        sb.append("/");
        verifyDir(sb.toString());

        return sb.toString();
    }

    /**
     * Return the current backup files, newest first
     * @return the backup list
     */
    private File[] getBackupFiles() {
        // Lists only ".bak" files, newest first by last-modified time. The result is null when the
        // directory cannot be listed.
        File dir = new File(SDCardAccess.getBackupDir());
        File[] backups = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(BACKUP_FILE_EXTENSION);
            }
        });
        if (ApplicationUtils.isDebug() && backups != null) {
            Log.d(TAG, "Number of current backups=" + backups.length);
        }
        if (backups != null) {
            java.util.Arrays.sort(backups, new Comparator<File>(){
                public int compare(File f1, File f2) {
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    }
                    return -1;
                }});
        }

        return backups;
    }

    private static String getBackupTempDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(SDCardAccess.getBackupDir());
        sb.append("/bak_temp/");
        String dir = sb.toString();
        verifyDir(dir);

        return dir;
    }

    /**
     * Returns the default file name for import/export
     * @param fileType The file type
     * @return The file name
     */
    public static String getDefaultFileName(ExportFileTypeE fileType) {
        // Base name plus extension, e.g. "<default name>.<extension>", with no directory.
        StringBuilder sb = new StringBuilder();
        sb.append(fileType.getDefaultFileName());
        sb.append('.');
        sb.append(fileType.getExtensionName());
        return sb.toString();
    }

    /**
     * Returns the default file name for import/export
     * @param fileType The file type
     * @return The file name
     */
    public static String getDefaultFileNameFullPath(ExportFileTypeE fileType) {
        // getBackupDir already ends with "/", so no separator is added before the name.
        StringBuilder b = new StringBuilder(getBackupDir());
        b.append(fileType.getDefaultFileName());
        b.append('.');
        b.append(fileType.getExtensionName());
        return b.toString();
    }
    
    /**
     * Returns the concatenated backup dir and file name
     * @param fileName The file name
     * @return The full path
     */
    public static String getFileNameFullPath(String fileName) {
        StringBuilder b = new StringBuilder(getBackupDir());
        b.append(fileName);
        return b.toString();
    }

    /**
     * Returns the images export dir
     * @return The images export dir
     */
    public static String getSDCardDirImagesExported() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBackupDir());
        sb.append("/png");
        return sb.toString();
    }

    /**
     * Returns support dir. Creates it if it doesn't exist
     * @return The support dir
     */
    public static String getSupportDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(getBackupDir());
        sb.append("/support/");
        String dir = sb.toString();
        verifyDir(dir);
        return dir;
    }

    /**
     * Verify the dir exists and create it
     */
    public static boolean verifyDir(String d) {
        // Does nothing when the external storage root is not writable.
        File root1 = Environment.getExternalStorageDirectory();
        if (root1.canWrite()) {
            File backupDirectory = new File(d);
            createCheckDir(backupDirectory);
        }
        return false;
    }

    /**
     * Verify image backup dir exists and create it
     */
    public static boolean verifySDCardDirImagesExported() {
        File root1 = Environment.getExternalStorageDirectory();
        if (root1.canWrite()) {
            File imagesDirectory = new File(getSDCardDirImagesExported());
            createCheckDir(imagesDirectory);
        }
        return false;
    }

    String getDefaultFileNameFullPath() {
        return getDefaultFileNameFullPath(getFileType());
    }
    
    /**
     * Returns the backup file name for the given type
     * @return The file name
     */
    public String getFileName(ExportFileTypeE fileType) {
        StringBuilder sb = new StringBuilder();
        // Fixed base name regardless of type: "mycar_data.<extension>".
        sb.append("mycar_data");
        sb.append('.');
        sb.append(fileType.getExtensionName());
        return sb.toString();
    }
    
    protected abstract ExportFileTypeE getFileType();

    /**
     * Returns the temp file
     * @return The temporary file  where to store the temporary backup information
     * @throws IOException 
     */
    File getTempBackupFile() throws IOException {
        // The ".temp" suffix keeps this file out of the ".bak" listing, so rotation never prunes
        // it. A leftover file with the same timestamped name is replaced by a new empty one.
        String dir = getBackupTempDir();
        verifyDir(getBackupTempDir());

        StringBuilder sb = new StringBuilder();
        sb.append("mycar_data_");
        sb.append(DateUtils.getExportNow());
        sb.append(BACKUP_FILE_EXTENSION_TEMP);

        File backupFile = new File(dir, sb.toString());
        if (backupFile.exists()) {
            backupFile.delete();
        }
        backupFile.createNewFile();

        return backupFile;
    }

    /**
     * Save the current backup file to its destination. Oldest backups removed;
     * @param backup The temporal backup file
     */
    void saveBackupFile(File backup) {

        if (null == backup) {
            return;
        }

        // Rotation runs only when a default backup already exists. Old ".bak" files are pruned,
        // the current default is renamed to a timestamped ".bak", then the temp file takes the
        // default name.
        String destFile = getDefaultFileNameFullPath();
        File defaultBackup = new File(destFile);
        if (defaultBackup.exists()) {
            int numBaks = PreferencesHelper.getInstance().getHolder().getBackupMaxCount();
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "MAX backups count=" + numBaks);
            }
            // Get current backups and delete the oldest ones
            File[] baks = getBackupFiles();
            // The null check covers a backup directory that could not be listed.
            for (int i = 0; null != baks && i < baks.length; i++) {
                // Keeps the newest numBaks-1 backups so the one renamed below brings the total to
                // numBaks. E.g. numBaks=3 with 5 backups deletes indices 2, 3 and 4. With numBaks
                // of 0 or 1, every existing backup is deleted.
                if (i >= numBaks - 1) {
                    if (baks[i].delete()) {
                        Log.d(TAG, "Deleted backup: " + baks[i].getName());
                    } else {
                        Log.e(TAG, "Cannot delete backup: " + baks[i].getName());
                    }
                }
            }

            // Rename current backup
            StringBuilder sb = new StringBuilder();
            // Same timestamped pattern as the temp file but with ".bak", so the old default joins
            // the rotation set.
            sb.append("mycar_data_");
            sb.append(DateUtils.getExportNow());
            sb.append(BACKUP_FILE_EXTENSION);

            Log.i(TAG, "Renamed current backup to: " + sb.toString() + " ->"
                    + defaultBackup.renameTo(new File(SDCardAccess.getBackupDir(), sb.toString())));
            defaultBackup = new File(destFile);
        }

        synchronized (SDCardAccess.sDataLock) {
            backup.renameTo(defaultBackup);
        }
    }
}
