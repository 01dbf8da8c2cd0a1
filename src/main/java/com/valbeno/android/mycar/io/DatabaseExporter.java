/*
 * Operations a backup exporter offers: writing the backup's opening and closing, saving all data
 * with statistics, and saving preferences.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;

import com.valbeno.android.mycar.db.DataStatistics;

import java.io.IOException;

public interface DatabaseExporter {

    public void startMyCar() throws IOException;

    public void endMyCar() throws IOException;

    public DataStatistics saveAll();

    public void savePreferences(Context appCtx) throws IOException;
}
