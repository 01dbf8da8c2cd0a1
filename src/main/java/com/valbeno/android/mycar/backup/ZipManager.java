/*
 * Packs local backup files into a zip whose entries are encrypted with DesEncrypter, and unpacks
 * such a zip into the backup folder, decrypting each entry. Both directions use the same password
 * constant, so zip and unzip must stay in step. Files are reached through the app's
 * ContentResolver by DocumentFile URI, and any error is printed and rethrown as RuntimeException.
 */
package com.valbeno.android.mycar.backup;

import androidx.documentfile.provider.DocumentFile;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.DesEncrypter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class ZipManager {

    /**
     * Shared by encrypt and decrypt; changing it makes zips written earlier undecryptable.
     */
    private static final String desPassword = "changeme";

    /**
     * Standalone entry point that decrypts one local file with the same key.
     */
    public static void main(String[] args) {
        try {
            FileInputStream is = new FileInputStream("/Users/example/Downloads/mycar_data 6.xml");
            FileOutputStream os = new FileOutputStream("/Users/example/Downloads/mycar_data 6.xml.out");

            DesEncrypter encrypter = new DesEncrypter(desPassword);
            encrypter.decrypt(is, os);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reading a ZipInputStream returns only the current entry's bytes, so each decrypt call stops
     * at the entry boundary; the loop ends when getNextEntry returns null.
     */
    public static void unzip(FileInputStream fis) {
        try {
            ZipInputStream zis =
                    new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                // The entry name becomes the file name in the backup folder, matching the document
                // name that zip stored.
                DocumentFile outFile = MemoryAccess.getBackupFileAsDocFile(entry.getName(), true);
                // Mode "wt" truncates an existing backup file before the decrypted bytes are
                // written.
                try (OutputStream fos = MyCarsApplication.getAppContext().getContentResolver()
                        .openOutputStream(outFile.getUri(), "wt")) {
                    DesEncrypter encrypter = new DesEncrypter(desPassword);
                    encrypter.decrypt(zis, fos);
                }
            }
            zis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }


    /**
     * Writes one encrypted entry per document, named after the document, and closes the caller's
     * stream when done.
     */
    public static void zip(DocumentFile[] files, FileOutputStream fos) {
        try {
            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
                // Add each file
                for (DocumentFile file : files) {
                    Log.v("Compress", "Adding: " + file);
                    // Get file
                    ParcelFileDescriptor pfdInput = MyCarsApplication.getAppContext()
                            .getContentResolver().openFileDescriptor(file.getUri(),
                                    "r", null);

                    // The descriptor is closed in finally even when encryption fails partway
                    // through an entry.
                    try (FileInputStream is = new FileInputStream(pfdInput.getFileDescriptor())) {
                        ZipEntry entry = new ZipEntry(file.getName());
                        // The entry must be opened before encrypt writes to zos, so the bytes land
                        // inside this entry.
                        zos.putNextEntry(entry);
                        DesEncrypter encrypter = new DesEncrypter(desPassword);
                        encrypter.encrypt(is, zos);
                    } finally {
                        pfdInput.close();
                    }
                }
                // Close stream
                zos.close();
                fos.flush();
                fos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

}
