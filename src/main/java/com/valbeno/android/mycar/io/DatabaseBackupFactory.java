/*
 * Picks the CSV or the XML implementation for exporting and importing backups.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.valbeno.android.mycar.model.ExportFileTypeE;

public class DatabaseBackupFactory {

    public static DatabaseExporter getDatabaseExporter(ExportFileTypeE exportFileType, Context appCtx, Handler statusHandler) {
        DatabaseExporter result = null;
        // Only the CSV type gives the CSV exporter; any other value, including null, gives XML.
        if (ExportFileTypeE.CSV.equals(exportFileType)) {
            result = new CsvDatabaseExporter(appCtx, statusHandler);
        } else {
            result = new XMLDatabaseExporter(appCtx, statusHandler);
        }
        return result;
    }

    public static DatabaseImporter getDatabaseImporter(Uri inputUri, boolean assumeMerge, Context appCtx, Handler statusHandler) {
        DatabaseImporter result = null;
        // The choice rests on the URI text alone and is case-sensitive: 'backup.csv' gets CSV,
        // while 'backup.CSV' or a URI without the suffix gets XML.
        if (inputUri.toString().endsWith(".csv")) {
            result = new CsvDatabaseImporter(inputUri, assumeMerge, appCtx, statusHandler);
        } else {
            result = new XMLDatabaseImporter(inputUri, assumeMerge, appCtx, statusHandler);
        }

        return result;
    }

}
