/*
 * Draws each "new refuel" home-screen widget. For every widget id given to onUpdate, it reads the
 * saved car name and icon from NewRefuelAppWidgetConfigure. It then builds RemoteViews showing the
 * icon and name. Tapping the icon opens RefuelItemActivity with the car name in extra "name".
 */
package com.valbeno.android.mycar.activity.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;

/**
 * "New refuel" App Widget: opens the refuel edit screen on the configured car.
 * App Widget Configuration implemented in {@link NewRefuelAppWidgetConfigure NewRefuelAppWidgetConfigure}
 */
public class NewRefuelAppWidgetProvider extends AppWidgetProvider {

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, String carName, int iconImageId) {

        Intent newRefuelIntent = new Intent(context, RefuelItemActivity.class);
        newRefuelIntent.putExtra("name", carName);
        // The widget id is the request code, so each widget gets its own PendingIntent; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the car name in every widget's intent,
        // since extras do not make intents distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, newRefuelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_new_refuel);
        // Icon id 0 means no icon resource was chosen, so the car's own image is drawn as a bitmap
        // instead.
        if (iconImageId == 0) {
            views.setImageViewBitmap(R.id.new_refuel_icon, MyCarsImageUtils.getCarImage(context, carName));
        } else {
            views.setImageViewResource(R.id.new_refuel_icon, iconImageId);
        }
        views.setTextViewText(R.id.new_refuel_name, carName);
        views.setOnClickPendingIntent(R.id.new_refuel_icon, pendingIntent);

        // Replaces the whole layout shown for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget may be set up for a different car, so its settings are loaded by its own id.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId,
                    NewRefuelAppWidgetConfigure.loadCarPref(context, appWidgetId),
                    NewRefuelAppWidgetConfigure.loadCarIconPref(context, appWidgetId));
        }
    }
}
