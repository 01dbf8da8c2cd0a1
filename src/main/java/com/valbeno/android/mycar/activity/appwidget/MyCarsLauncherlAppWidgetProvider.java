/*
 * Draws launcher widgets that open MyCarsMainActivity when tapped. onUpdate reads each widget's
 * saved icon index from the configure activity's preferences and passes it to updateAppWidget. The
 * configure activity calls updateAppWidget directly after a choice, and that call builds the
 * RemoteViews with the chosen image and click intent and pushes them to the widget manager.
 */
package com.valbeno.android.mycar.activity.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.valbeno.android.mycar.activity.MyCarsMainActivity;
import com.valbeno.android.mycar.activity.R;

/**
 * Implementation of App Widget functionality.
 * App Widget Configuration implemented in {@link MyCarsLauncherAppWidgetConfigure MyCarsLauncherAppWidgetConfigure}
 */
public class MyCarsLauncherlAppWidgetProvider extends AppWidgetProvider {

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, int iconIndex) {

        Intent startAppOnClickIntent = new Intent(context,MyCarsMainActivity.class);
        // Using appWidgetId as the request code gives each widget instance its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,appWidgetId,startAppOnClickIntent, PendingIntent.FLAG_MUTABLE);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_launcher);
        views.setImageViewResource(R.id.launcher_icon, MyCarsLauncherAppWidgetConfigure.getIconImage(iconIndex));

        views.setOnClickPendingIntent(R.id.launcher_icon, pendingIntent);

        // Images that already contain the app name hide the separate name label, so the title does
        // not appear twice.
        if(MyCarsLauncherAppWidgetConfigure.isIconWithTitle(iconIndex)) {
            views.setViewVisibility(R.id.launcher_name,View.GONE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        // The host may pass several widget ids, and each is redrawn with its own stored icon.
        for (int appWidgetId : appWidgetIds) {
            int iconIndex = MyCarsLauncherAppWidgetConfigure.loadIconPref(context, appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, iconIndex);
        }
    }


}
