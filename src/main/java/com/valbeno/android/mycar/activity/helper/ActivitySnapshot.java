/*
 * Captures a view as a PNG in the app's image storage. Depending on the menu item chosen, it then
 * shows the file name in a toast, offers the file through a send chooser, or opens
 * PrintDialogActivity with it. The three public entry points differ only in where the chart name
 * comes from, the activity title or the chart. All of them go through processSnapshot, which
 * writes the image first and then switches on the menu id. A false result means the image could
 * not be saved or the menu id is not one of the three handled ones; in the second case the file
 * has still been written.
 */
package com.valbeno.android.mycar.activity.helper;

import androidx.documentfile.provider.DocumentFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.print.PrintDialogActivity;
import com.valbeno.android.mycar.chart.IChart;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ActivitySnapshot {

    public static boolean processActivitySnapshot(int menuId, Activity activity, View activityLayout) {
        String chartName = activity.getTitle().toString();
        return processSnapshot(menuId, activity, activityLayout, chartName);
    }

    public static boolean processActivitySnapshot(MenuItem item, Activity activity, View activityLayout) {
        String chartName = activity.getTitle().toString();
        return processSnapshot(item.getItemId(), activity, activityLayout, chartName);
    }

    /**
     * A chart without a name falls back to a fixed label, because saveImage returns null for a
     * null name and the snapshot would otherwise fail.
     */
    public static boolean processChartSnapshot(MenuItem item, Context context, View activityLayout, IChart chart) {
        String chartName = chart.getName(context);
        if (chartName == null) {
            chartName = "MyCars";
        }

        return processSnapshot(item.getItemId(), context, activityLayout, chartName);
    }

    private static boolean processSnapshot(int menuId, Context context, View activityLayout, String chartName) {
        DocumentFile bitmapFile = saveImage(context, activityLayout, chartName);

        if (bitmapFile == null) {
            return false;
        }

        Uri bitmapUri = bitmapFile.getUri();

        if (bitmapUri == null){
            return false;
        }

        switch (menuId) {
            case R.id.export_image:
                Toast.makeText(context, bitmapFile.getName(), Toast.LENGTH_LONG).show();
                return true;

            case R.id.export_send_image:
                Intent sendImage = new Intent(Intent.ACTION_SEND);
                sendImage.putExtra(Intent.EXTRA_STREAM, bitmapUri);

                // The subject reads "<app name>: <chart name> <short date>"; the print title below
                // is built the same way.
                String subjectEmail = context.getString(R.string.app_name) + ": " + chartName + " " + DateUtils.getNow(DateType.SHORT_DATE);
                sendImage.putExtra(Intent.EXTRA_SUBJECT, subjectEmail);
                sendImage.setType("image/png");

                context.startActivity(Intent.createChooser(sendImage, context.getString(R.string.use_send_to_feature)));

                return true;

            case R.id.google_cloud_print:
                Intent intent = new Intent(context, PrintDialogActivity.class);
                intent.setDataAndType(bitmapUri, "image/png");
                String title = context.getString(R.string.app_name) + ": " + chartName + " " + DateUtils.getNow(DateType.SHORT_DATE);
                intent.putExtra("title", title);

                context.startActivity(intent);

                return true;

            default:
                return false;
        }
    }

    private static DocumentFile saveImage(Context context, View activityLayout, String chartName) {

        if (chartName == null) {
            return null;
        }

        // Remember the caller's drawing-cache setting so it can be restored after the capture
        // forces it on.
        boolean drawingCacheEnabled = activityLayout.isDrawingCacheEnabled();

        activityLayout.setDrawingCacheEnabled(true);

        Bitmap chartImage = AndroidAPIManagerFactory.getAPIManager().getDrawingCacheWithScale(activityLayout, true);

        if (MemoryAccess.getImagesDir() == null) {
            return null;
        }

        // delete old file first
        DocumentFile oldImage = MemoryAccess.getImageFile(chartName + "_" + DateUtils.getExportNow() + ".png", false);
        if (oldImage != null && oldImage.exists()) {
            oldImage.delete();
        }

        // The file name is "<chart name>_<export timestamp>.png", the same pattern used for the
        // file deleted above.
        DocumentFile newImage = MemoryAccess.getImageFile(chartName + "_" + DateUtils.getExportNow() + ".png", true);

        try {

            OutputStream os = context.getContentResolver().openOutputStream(newImage.getUri());
            if (os != null) {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 95.
                chartImage.compress(Bitmap.CompressFormat.PNG, 95, os);
                os.close();
            }

        } catch (IOException e) {
            // A write failure is only logged; the file handle is still returned, so the caller
            // goes on to share or print it.
            e.printStackTrace();
        }

        activityLayout.setDrawingCacheEnabled(drawingCacheEnabled);

        return newImage;
    }
}
