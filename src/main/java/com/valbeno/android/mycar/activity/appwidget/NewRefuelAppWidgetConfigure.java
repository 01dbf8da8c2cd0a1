/*
 * Configures a new-refuel widget by letting the user pick a car and an icon. Car names load from
 * the database into the first spinner. Each car selection rebuilds the icon spinner: the car's own
 * photo comes first when it exists, followed by every IconsHelper image. Choices are stored per
 * widget id in shared preferences, and the OK button saves both, asks NewRefuelAppWidgetProvider
 * to draw the widget, and returns RESULT_OK with the widget id. The load methods are static so the
 * provider can read the stored car and icon without this activity.
 */
package com.valbeno.android.mycar.activity.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;
import com.valbeno.android.mycar.activity.helper.CarSpinner;
import com.valbeno.android.mycar.activity.helper.ImageSpinnerAdapter;
import com.valbeno.android.mycar.activity.helper.ImageSpinnerAdapter.ImageData;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration screen for the {@link NewRefuelAppWidgetProvider NewRefuelAppWidgetProvider} AppWidget.
 */
public class NewRefuelAppWidgetConfigure extends Activity implements Refresheable {

    /**
     * Preference keys are the prefixes with the widget id appended, so each widget instance keeps
     * separate values.
     */
    private static final String PREFS_NAME = NewRefuelAppWidgetConfigure.class.getPackage().toString();
    private static final String PREF_PREFIX_KEY_CAR_NAME = "prefix_car_name";
    private static final String PREF_PREFIX_KEY_ICON_IMAGE_ID = "prefix_icon_image_id";
    private static final String TAG = "RefuelWidgetConfigure";
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private MyCarsSpinner mCarSpinner;
    private MyCarsSpinner mCarIconSpinner;
    private List<String> mCarNames;
    private ImageSpinnerAdapter mIconImageSpinnerAdapter;

    /**
     * Returns an empty string when there are no cars.
     */
    private static String getFirstCarName(Context context) {
        String result = "";

        List<String> carNames = CarSpinner.getAllCarNames(context);
        if (carNames != null && carNames.size() > 0) {
            result = carNames.get(0);
        }

        return result;
    }

    /**
     * Uses the first car as the fallback when this widget has no stored car name.
     */
    static String loadCarPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String carName = prefs.getString(PREF_PREFIX_KEY_CAR_NAME + appWidgetId, null);

        if (carName != null) {
            return carName;
        } else {
            return getFirstCarName(context);
        }
    }

    static void saveCarNamePref(Context context, int appWidgetId, String carName) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_CAR_NAME + appWidgetId, carName);
        //Save in background!
        prefs.apply();
    }

    static int loadCarIconPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Defaults to 0 when no icon was saved for this widget.
        return prefs.getInt(PREF_PREFIX_KEY_ICON_IMAGE_ID + appWidgetId,
                            0);
    }

    static void saveCarIconPref(Context context, int appWidgetId, int iconImageId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putInt(PREF_PREFIX_KEY_ICON_IMAGE_ID + appWidgetId, iconImageId);
        // Save in background mode!
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Set the view layout resource to use.
        setContentView(R.layout.appwidget_new_refuel_config);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        mCarSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.car));
        // The car spinner is filled before the icon spinner exists, because the icon list depends
        // on the selected car.
        initCarListSpinner();
        mCarIconSpinner = new MyCarsSpinner((Spinner) findViewById(R.id.car_icon));
        final Spinner carIconSpinner = mCarIconSpinner.getSpinner();

        Button button = (Button) findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the button is clicked, store the string locally
                String carName = getSelectedCarName();
                saveCarNamePref(NewRefuelAppWidgetConfigure.this, mAppWidgetId, carName);
                // The icon is read from the current adapter, which refreshData replaces whenever
                // the car changes, so the position always refers to the list built for the
                // selected car.
                int iconImageId = mIconImageSpinnerAdapter.getImageData(
                                carIconSpinner.getSelectedItemPosition()).iconImageId;
                saveCarIconPref(NewRefuelAppWidgetConfigure.this, mAppWidgetId, iconImageId);

                // It is the responsibility of the configuration activity to update the app widget view
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NewRefuelAppWidgetConfigure.this);
                // The widget is drawn right here because the host does not send an update after
                // configuration.
                NewRefuelAppWidgetProvider.updateAppWidget(NewRefuelAppWidgetConfigure.this, appWidgetManager, mAppWidgetId, carName,
                                                           mIconImageSpinnerAdapter.getImageData(
                                                                   mCarIconSpinner.getSelectedItemPosition()).iconImageId);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }

        });

        // Builds the first icon list, which needs both spinners created beforehand.
        refreshData();
    }

    private String getSelectedCarName() {
        int position = mCarSpinner.getSelectedItemPosition();
        // A negative position means nothing is selected, as with an empty car list, and gives an
        // empty name.
        if (position < 0) {
            return "";
        }
        return mCarNames.get(position);
    }

    private void initCarListSpinner() {
        mCarNames = new ArrayList<>();
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(this);
        // The finally block closes the database even if reading the names fails.
        try {
            myCarDbAdapter.openReadable();
            mCarNames.addAll(CarDao.getAllCarNames(myCarDbAdapter));
        } finally {
            myCarDbAdapter.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                                          android.R.layout.simple_spinner_item, mCarNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mCarSpinner != null) {
            mCarSpinner.setAdapter(adapter);
        }

        // Changing the car rebuilds the icon list so the car photo entry matches the new car.
        mCarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                refreshData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void refreshData() {
        Log.d(TAG, "Refresh");
        // The photo entry appears only when a bitmap exists for the selected car. When it does, it
        // sits at position 0 and shifts the stock icons down by one.
        Bitmap bitmap = MyCarsImageUtils.getCarImage(this, getSelectedCarName());
        List<Map<String, ImageData>> mapDatas = new ArrayList<>();
        if (bitmap != null) {
            Map<String, ImageData> map = new HashMap<>();
            ImageData imageData = new ImageData();
            imageData.image = bitmap;
            map.put("Icon", imageData);
            mapDatas.add(map);
        }

        // Stock icons follow in IconsHelper order, each keyed as "Icon" to match the adapter's
        // from-array.
        Integer[] iconImageIds = IconsHelper.getImageIds();
        for(Integer iconImageId : iconImageIds) {
            Map<String, ImageData> map = new HashMap<>();
            ImageData imageData = new ImageData();
            imageData.iconImageId = iconImageId;
            map.put("Icon", imageData);
            mapDatas.add(map);
        }

        mIconImageSpinnerAdapter = new ImageSpinnerAdapter(this,
                                                           mapDatas, R.layout.icon_spinner_view, new String[]{"Icon"},
                                                           new int[]{R.id.image});
        mCarIconSpinner.setAdapter(mIconImageSpinnerAdapter);
        // Saving on each selection keeps the stored icon current even before OK is pressed.
        mCarIconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int iconImageId = mIconImageSpinnerAdapter.getImageData(position).iconImageId;
                //Persist the new value
                saveCarIconPref(NewRefuelAppWidgetConfigure.this, mAppWidgetId, iconImageId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void refreshData(MyCarDbAdapter mCarDbAdapter) {
        refreshData();
    }
}
