package com.valbeno.android.mycar.activity.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.valbeno.android.mycar.activity.R;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The configuration screen for the {@link MyCarsLauncherlAppWidgetProvider MyCarsLauncherlAppWidgetProvider} AppWidget.
 */
public class MyCarsLauncherAppWidgetConfigure extends Activity {

    /**
     * Named from the package's toString. NewRefuelAppWidgetConfigure, in the same package, builds
     * its name the same way, so both use one preference file; the key prefixes keep their entries
     * apart.
     */
    private static final String PREFS_NAME = MyCarsLauncherAppWidgetConfigure.class.getPackage().toString();
    private static final String PREF_PREFIX_KEY = "prefix_";
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Returns the saved ICONS position for this widget. When nothing is saved it returns
     * MYCARS_V3, the first entry.
     */
    static int loadIconPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt(PREF_PREFIX_KEY + appWidgetId,
                            IconsHelper.Icon.MYCARS_V3.ordinal());
    }

    static int getIconImage(int iconIndex) {
        return IconsHelper.getIconImage(iconIndex);
    }

    static boolean isIconWithTitle(int iconIndex) {
        return IconsHelper.isIconWithTitle(iconIndex);
    }

    /**
     * Stores an ICONS position, not a drawable id. commit() writes synchronously before the widget
     * is redrawn.
     */
    private static void saveIconPref(Context context, int appWidgetId, int iconImageId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putInt(PREF_PREFIX_KEY + appWidgetId, iconImageId);
        prefs.commit();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Set the view layout resource to use.
        setContentView(R.layout.appwidget_launcher_config);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        // Extras can be null when the activity is started without any. The id then stays
        // INVALID_APPWIDGET_ID.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // Initialize the image gallery
        final Gallery gallery = (Gallery) findViewById(R.id.gallery);

        gallery.setAdapter(new IconImageAdapter(this));

        //Add listener for icon selection
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Store the selected icon locally
                saveIconPref(MyCarsLauncherAppWidgetConfigure.this, mAppWidgetId, position);

                // It is the responsibility of the configuration activity to update the app widget view
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyCarsLauncherAppWidgetConfigure.this);
                // Passes the chosen position directly instead of reading it back from preferences.
                MyCarsLauncherlAppWidgetProvider.updateAppWidget(MyCarsLauncherAppWidgetConfigure.this, appWidgetManager, mAppWidgetId, position);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // RESULT_OK with the same widget id confirms the placement. Without it, the
                // RESULT_CANCELED set at creation makes the host drop the widget.
                setResult(RESULT_OK, resultValue);
                finish();

            }

        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are reported in matching lifecycle pairs.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
