/*
 * Picks the exporter or importer implementation for an export file type. CSV selects the Csv
 * classes, and any other value falls back to the XML classes, including null, because
 * CSV.equals(null) is false.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;
import android.os.Handler;

import com.valbeno.android.mycar.model.ExportFileTypeE;

public class DatabaseExporterFactory {

    public static DatabaseExporter getDatabaseExporter(ExportFileTypeE fileType, Context applicationContext) {
        if (ExportFileTypeE.CSV.equals(fileType)) {
            return new CsvDatabaseExporter(applicationContext);
        }
        return new XMLDatabaseExporter(applicationContext);
    }

    public static DatabaseImporter getDatabaseImporter(ExportFileTypeE fileType, Context applicationContext, Handler handler) {
        if (ExportFileTypeE.CSV.equals(fileType)) {
            return new CsvDatabaseImporter(applicationContext, handler);
        }
        // The handler is passed unchanged to whichever importer is built.
        return new XMLDatabaseImporter(applicationContext, handler);
    }

}
