/*
 * Outcome of importing one record; saveRefuel returns SUCCESS or SKIPPED.
 */
package com.valbeno.android.mycar.io;

public enum EntityImportStatus {
    WARNING,
    ERROR,
    SUCCESS,
    SKIPPED;
}
