package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.DateUtils;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MemoryAccess {
    /**
     * Lock held while the temp file is renamed to the default data file name in saveBackupFile.
     */
    public static final Object[] sDataLock = new Object[]{};

    private static final String TAG = "SDCardAccess";
    private static final String BACKUP_FILE_EXTENSION = ".bak";
    private static final String BACKUP_FILE_EXTENSION_TEMP = ".temp";

    BufferedOutputStream _bos;
    final MyCarDbAdapter mDbHelper;
    final Context mAppCtx;

    MemoryAccess(Context appCtx) {
        mDbHelper = new MyCarDbAdapter(appCtx);
        mAppCtx = appCtx;
    }

    /**
     * Gets the Uri of the app folder.
     *
     * @return
     */
    public static Uri getAppFolder() {
        return AndroidAPIManagerFactory.getAPIManager().getAppFolder();
    }

    /**
     * Gets the app folder as a real {@link DocumentFile}
     *
     * @return The real file of the backup dir (App Uri).
     * Returns a dummy path if the app Uri is null.
     * If app Uri is not null then must return a resolved real file or null.
     */
    public static DocumentFile getAppFolderAsDocFile() {
        Uri uri = getAppFolder();
        // A null app Uri gives a placeholder single document instead of null, so callers must not
        // take a non-null result as proof of an accessible folder.
        if (uri == null) {
            return DocumentFile.fromSingleUri(MyCarsApplication.getAppContext(), Uri.parse("/testdummy"));
        }
        DocumentFile docFile = null;
        try {
            // fromTreeUri throws IllegalArgumentException for a Uri that is not a tree Uri; the
            // method then returns null.
            docFile = DocumentFile.fromTreeUri(MyCarsApplication.getAppContext(), uri);
        } catch (IllegalArgumentException e) {
            // Handled below (if null file)
        }
        return docFile;
    }

    /**
     * Gets the backup dir Uri (the App Uri), verifying the dir first.
     *
     * @return The App Uri
     */
    public static Uri getBackupDir() {
        Uri dirUri = getAppFolder();
        // The result of verifyDir is ignored; the Uri is returned even when the folder is not
        // writable, and may be null.
        verifyDir(null);
        return dirUri;
    }

    /**
     * Gets the images SUB dir ([backup_dir]/images).
     * Creates it if not exists.
     *
     * @return The App Uri plus "images" sub dir
     */
    public static Uri getImagesDir() {
        Uri dirUri = getAppFolder();
        verifyDir("images");
        // A null app folder Uri gives null here, but the folder is still verified first.
        if (dirUri == null) {
            return null;
        }
        return dirUri.buildUpon().appendPath("images").build();
    }

    /**
     * Gets the full path (dir and file name) of a backup file
     *
     * @param fileName
     * @return
     */
    public static Uri getBackupFileNameFullPath(String fileName) {
        return getBackupDir().buildUpon().appendPath(fileName).build();
    }

    /**
     * Gets the full path (dir and file name) of the default file of the given type
     *
     * @param fileType
     * @return
     */
    public static Uri getDefaultFileNameFullPath(ExportFileTypeE fileType) {
        DocumentFile file = getBackupFileAsDocFile(getDefaultFileName(fileType), false);
        // Uses the existing document's Uri when the default file is found; otherwise builds a path
        // from the app folder Uri, which is only a path and not a created document.
        return file != null ? file.getUri() : getAppFolder().buildUpon().appendPath(getDefaultFileName(fileType)).build();
    }

    public static Uri getSupportDir() {
        Uri dirUri = getAppFolder();
        verifyDir("support");
        if (dirUri == null) {
            return null;
        }
        return dirUri.buildUpon().appendPath("support").build();
    }

    /**
     * Gets the given folder as real {@link DocumentFile}.
     * If dir is null the file will be the files dir.
     * if dir is NOT null (sub dir) the file will be a sub dir of files dir (sub dir may be created if not exists)
     *
     * @param dir sub dir to create
     * @return the real file of the given folder
     */
    private static DocumentFile createCheckDir(String dir) {
        DocumentFile baseFile = getAppFolderAsDocFile();
        DocumentFile createdFile = baseFile;  // When dir==null return appFolder

        if (dir != null) {
            createdFile = baseFile.findFile(dir);
            if (createdFile != null && createdFile.exists()) {
                // An entry with the sub dir's name that is not a directory is deleted and replaced
                // by a directory of the same name.
                if (createdFile.exists() && !createdFile.isDirectory()) {
                    // if it exists but is not a dir, recreate sub dir
                    createdFile.delete();
                    createdFile = baseFile.createDirectory(dir);
                    Log.i(TAG, "Created=" + createdFile.exists() + " for dir: " + createdFile.getName());
                }
            } else {
                createdFile = baseFile.createDirectory(dir);
                Log.i(TAG, "Created=" + createdFile.exists() + " for dir: " + createdFile.getName());
            }
        } else {
            if (baseFile == null || !baseFile.exists()) { // if non existing folder
                baseFile.createDirectory(baseFile.getName());
            }
        }
        return createdFile;
    }

    /**
     * Gets the real SUB dir file ([backup_dir]/images) from Uri
     * Creates it if not exists.
     *
     * @param subDirName sub dir to verify/create
     * @return True if can access the real file (backup dir) or false if not
     */
    public static boolean verifyDir(String subDirName) {
        // Sub dirs are only created when the app folder is writable; false means nothing was
        // touched.
        if (canWriteOnBackupDir()) {
            createCheckDir(subDirName);  //at this point the backup dir exists and the subdir can be created
            return true;
        }
        return false;
    }


    /**
     * Returns if the backup dir can be written.
     *
     * @return
     */
    public static boolean canWriteOnBackupDir() {
        DocumentFile docFile = getAppFolderAsDocFile();
        return docFile != null && docFile.canWrite();
    }

    /**
     * Gets a file of the backup dir as real file.
     * Creates it if not exists and createIfNotExists is true.
     *
     * @return The file in the backup dir or null
     */
    public static DocumentFile getBackupFileAsDocFile(String fileName, boolean createIfNotExists) {
        DocumentFile file = null;
        DocumentFile baseFile = getAppFolderAsDocFile();
        if (baseFile != null && baseFile.exists()) {
            file = baseFile.findFile(fileName);
            if (file == null && createIfNotExists) {
                // Names ending in "csv" get text/csv; every other name is created as text/xml.
                String mimeType = fileName.endsWith("csv") ? "text/csv" : "text/xml";

                file = baseFile.createFile(mimeType, fileName);
            }
        }
        return file;
    }

    /**
     * Gets the given sub folder of the backup folder.
     * If folder exists it is returned, if it does not exist it is created.
     *
     * @param folderName Folder name or null
     * @return the {@link DocumentFile} reference of the folder. If no access to the backup dir then null is returned.
     */
    public static DocumentFile getCreateBackupSubFolderAsDocFile(String folderName) {
        DocumentFile folderDoc = null;
        DocumentFile baseFile = getAppFolderAsDocFile();

        if (folderName != null && baseFile != null && baseFile.exists()) {
            folderDoc = baseFile.findFile(folderName);
        }
        if ((folderDoc == null || !folderDoc.exists()) && baseFile != null && baseFile.exists()) {
            folderDoc = baseFile.createDirectory(folderName);
        }
        return folderDoc;
    }

    static DocumentFile getBackupTempAsDocFile() {
        DocumentFile tempFile = null;
        DocumentFile baseFile = getAppFolderAsDocFile();
        if (baseFile != null && baseFile.canWrite()) {
            String tempFileName = "mycar_data_" + DateUtils.getExportNow() + BACKUP_FILE_EXTENSION_TEMP;
            tempFile = baseFile.findFile(tempFileName);
            // Any file already holding this timestamped name is deleted so that a new empty file
            // is created.
            if (tempFile != null) {
                tempFile.delete(); // deletes the file
            }
            tempFile = baseFile.createFile("tmp", tempFileName);
        }
        return tempFile;
    }

    /**
     * Gets the file ([backup_dir]/images/filename) without creating it.
     *
     * @param filename
     * @return the file or null if it does not exist
     */
    public static DocumentFile getImageFile(String filename) {
        return getImageFile(filename, false);
    }

    public static DocumentFile getImageFile(String filename, boolean createIfNotExists) {
        if (filename == null) {
            return null;
        }
        // The "images" folder is created if missing even when createIfNotExists is false; only the
        // file itself is left uncreated.
        return getFileAsDocFile(getCreateBackupSubFolderAsDocFile("images"), "image/*", filename, createIfNotExists);
    }


    public static DocumentFile getCreateLogFile(String filename) {
        if (filename == null) {
            return null;
        }
        // The "log" sub folder is created if missing, and so is the file.
        return getFileAsDocFile(getCreateBackupSubFolderAsDocFile("log"), "log", filename);
    }

    protected abstract ExportFileTypeE getFileType();

    public String getFileName(ExportFileTypeE fileType) {
        // Unlike getDefaultFileName, this always uses the fixed base name "mycar_data".
        return "mycar_data" + "." + fileType.getExtensionName();
    }

    public static String getDefaultFileName(ExportFileTypeE fileType) {
        return fileType.getDefaultFileName() + "." + fileType.getExtensionName();
    }

    private DocumentFile[] getBackupFiles() {
        DocumentFile appBackupDir = DocumentFile.fromTreeUri(mAppCtx, getAppFolder());

        DocumentFile[] backupFiles = appBackupDir.listFiles();
        List<DocumentFile> backups = new ArrayList<>();
        for (DocumentFile file : backupFiles) {
            // Only names ending in ".bak" count as backups; temp and default data files are left
            // alone.
            if (file.getName().endsWith(BACKUP_FILE_EXTENSION)) {
                backups.add(file);
            }
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "Number of current backups=" + backups.size());
        }
        backupFiles = backups.toArray(new DocumentFile[0]);
        if (backupFiles != null) {
            //sort by modification date
            Arrays.sort(backupFiles, (DocumentFile f1, DocumentFile f2) -> {
                if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                }
                return -1;
            });
        }
        return backupFiles;
    }

    void saveBackupFile(DocumentFile tempSaveFile) {
        if (tempSaveFile == null) {
            return;
        }
        // Rotation of old backups happens only when there is a new temp file to take the default
        // file's place.
        if (tempSaveFile.exists()) {
            //save old file
            int maxBackups = PreferencesHelper.getInstance().getHolder().getBackupMaxCount();
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "MAX backups count=" + maxBackups);
            }
            // rename current file to bak, and remove oldest backup file
            DocumentFile[] backupFiles = getBackupFiles();
            if (backupFiles != null) {
                for (int i = 0; i < backupFiles.length; i++) {
                    if (i >= (maxBackups - 1)) {
                        if (!backupFiles[i].delete()) {
                            Log.e(TAG, "Cannot delete backup: " + backupFiles[i].getName());
                        } else {
                            Log.d(TAG, "Deleted backup: " + backupFiles[i].getName());
                        }
                    }
                }
            }
            DocumentFile currentFile = getBackupFileAsDocFile(getDefaultFileName(getFileType()), true);
            String newName = "mycar_data_" + DateUtils.getExportNow() + BACKUP_FILE_EXTENSION;

            // The current default file is moved to a timestamped .bak name first, so the default
            // name is free for the temp file below.
            if (currentFile != null && currentFile.exists()) {
                boolean result = currentFile.renameTo(newName);
                Log.i(TAG, "Renamed current backup to: " + newName + " ->" + result);
            }
        }
        // Runs even when the temp file does not exist, and skips backup rotation in that case. The
        // rename to the default name is done under sDataLock.
        synchronized (sDataLock) {
            tempSaveFile.renameTo(getDefaultFileName(getFileType()));
        }


    }

    /**
     * Copies a file.
     *
     * @param inFile
     * @param outFile
     */
    public static void copyFile(DocumentFile inFile, DocumentFile outFile) {
        // Both descriptors and streams are closed by try-with-resources; the output is opened in
        // "w" mode.
        try (ParcelFileDescriptor parcelFileDescriptor =
                     MyCarsApplication.getAppContext().getContentResolver().
                             openFileDescriptor(inFile.getUri(), "r",
                                     null);
             FileInputStream inputStream = new FileInputStream(
                     parcelFileDescriptor.getFileDescriptor());
             ParcelFileDescriptor parcelFileDescriptorOut =
                     MyCarsApplication.getAppContext().getContentResolver().
                             openFileDescriptor(outFile.getUri(), "w", null);
             FileOutputStream outputStream = new FileOutputStream(
                     parcelFileDescriptorOut.getFileDescriptor())) {
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            android.util.Log.e("CopyImage failed", e.getMessage(), e);
        }
    }

    /**
     * Returns the text after the last dot of the file name, or an empty string if there is no dot.
     *
     * @param file
     * @return
     */
    public static String getFileExtension(DocumentFile file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        if (fileName == null) {
            return null;
        }
        int offset;
        // Example: "car.jpg" gives "jpg", "a.tar.gz" gives "gz", and "README" gives "".
        if ((offset = fileName.lastIndexOf('.')) == -1) {
            return "";
        }
        return fileName.substring(offset + 1);
    }

    /**
     * Returns the file name part of an uri (without path)
     *
     * @param uri
     * @return
     */
    public static String getFileNameFromUri(Uri uri, Context context) {
        String result = null;
        // Only "content" and "file" schemes give a name; any other scheme returns null.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Throws IllegalArgumentException if the provider's cursor lacks the display
                    // name column.
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            }
        } else if ("file".equals(uri.getScheme())) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Returns the file name up to its last dot.
     *
     * @param file
     * @return file name without extension
     */
    public static String getFileNameWithoutExtension(DocumentFile file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        if (fileName == null) {
            return null;
        }
        int offset;
        // Example: "car.jpg" gives "car", "a.tar.gz" gives "a.tar", and a name with no dot is
        // returned whole.
        if ((offset = fileName.lastIndexOf('.')) == -1) {
            return fileName;
        }
        return fileName.substring(0, offset);
    }

    /**
     * Copies a file to a temp but not replacing the original. In case the temp image
     * is not empty it is returned as it is.
     *
     * @param origFile      the original file
     * @param indResolution if true is small image (_s), otherwise a medium image (_m)
     */
    public static DocumentFile getTempImageFile(DocumentFile origFile, boolean indResolution, Context context) {
        DocumentFile tempFile = origFile;
        String tFileName;
        if (origFile == null) {
            return origFile;
        }
        // Names containing "_s." are treated as small images already and returned unchanged.
        if (!origFile.getName().contains("_s.")) { // names with _s. are returned as they are
            // Example: "car.jpg" gives "car_m.jpg" for indResolution false and "car_s.jpg" for
            // true. The temp file goes in the same folder with the original's type.
            tFileName = getFileNameWithoutExtension(origFile) + (!indResolution ? "_m." : "_s.") + getFileExtension(origFile);
            tempFile = getFileAsDocFile(origFile.getParentFile(), origFile.getType(), tFileName);
            // A non-empty temp file is reused as is; only an empty or new one is filled with a
            // byte-for-byte copy of the original, with no resizing.
            if (0L == tempFile.length()) {
                try (InputStream in = context.getContentResolver().openInputStream(origFile.getUri());
                     OutputStream os = context.getContentResolver().openOutputStream(tempFile.getUri())) {
                    // Copy the bits from instream to outstream
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len); //write buffer to destination
                    }
                    os.flush();
                } catch (IOException e) {
                    Log.i(TAG, "Cannot create temp file=" + tempFile.getName(), e);
                }
            }
        }
        return tempFile;
    }

    /**
     * Gets the given file of the folder, creating it if it does not exist.
     *
     * @param createFolderFile existing folder
     * @param mimeType         the mimetype
     * @param fileName         the filename
     * @return the DocumentFile file or null
     */
    private static DocumentFile getFileAsDocFile(DocumentFile createFolderFile, String mimeType, String fileName) {
        return getFileAsDocFile(createFolderFile, mimeType, fileName, true);
    }

    private static DocumentFile getFileAsDocFile(DocumentFile createFolderFile, String mimeType, String fileName, boolean create) {
        if (fileName == null || createFolderFile == null) {
            return null;
        }
        DocumentFile file = createFolderFile.findFile(fileName);
        // With create false this returns whatever findFile returned, which may be null.
        if (create) {
            if (file == null || !file.exists()) {
                file = createFolderFile.createFile(mimeType, fileName);
            }
        }
        return file;
    }


}
