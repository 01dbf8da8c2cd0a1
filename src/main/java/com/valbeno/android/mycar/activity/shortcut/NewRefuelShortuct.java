/*
 * Activity that builds a launcher shortcut for adding a refuel to one chosen car: the user picks a
 * car name and an icon, and OK returns the shortcut description as the activity result. onCreate
 * fills the car spinner from the database, then refreshData fills the icon spinner with the
 * selected car's photo, when one exists, followed by the built-in icons from IconsHelper. The
 * click handler reads both spinners and the icon adapter that refreshData last built. Analytics
 * activity start and stop are reported in onStart and onStop.
 */
package com.valbeno.android.mycar.activity.shortcut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.activity.RefuelItemActivity;
import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;
import com.valbeno.android.mycar.activity.appwidget.IconsHelper;
import com.valbeno.android.mycar.activity.helper.ImageSpinnerAdapter;
import com.valbeno.android.mycar.activity.helper.ImageSpinnerAdapter.ImageData;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRefuelShortuct extends MyCarsActivity implements Refresheable {

    private Spinner mCarSpinner;

    private Spinner mCarIconSpinner;

    /**
     * Names in the same order as the car spinner's adapter, so a spinner position indexes this
     * list directly.
     */
    private List<String> mCarNames;

    /**
     * Rebuilt on each refreshData call; the OK handler looks up the chosen icon through it by
     * spinner position.
     */
    private ImageSpinnerAdapter mIconImageSpinnerAdapter;

    public NewRefuelShortuct() {

    }

    /**
     * Returns null when the spinner has no selection, for example when no car exists and the
     * position is -1, Spinner's INVALID_POSITION.
     */
    private String getSelectedCarName() {
        final int position = mCarSpinner.getSelectedItemPosition();
        if (position < 0) {
            return null;
        }
        return mCarNames.get(position);
    }

    /**
     * Loads every car name into mCarNames and binds them to the car spinner; the database is
     * closed in the finally block even when the query throws.
     */
    private void initCarListSpinner() {
        this.mCarNames = new ArrayList<String>();
        final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(this);
        try {
            dbAdapter.openReadable();
            this.mCarNames.addAll(CarDao.getAllCarNames(dbAdapter));
        } finally {
            dbAdapter.close();
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                this.mCarNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The list is still loaded when the layout has no car spinner, but nothing is shown.
        if (this.mCarSpinner != null) {
            this.mCarSpinner.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        this.setContentView(R.layout.appwidget_new_refuel_config);

        // Must be assigned before initCarListSpinner, which sets the adapter only on a non-null
        // spinner.
        this.mCarSpinner = (Spinner) this.findViewById(R.id.car);

        initCarListSpinner();

        final Spinner carIconSpinner = (Spinner) this.findViewById(R.id.car_icon);
        // Kept in a field because refreshData, called at the end of onCreate, sets its adapter.
        this.mCarIconSpinner = carIconSpinner;

        final Button ok = (Button) this.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Null when no car is selected; the shortcut name and the "name" extra are then
                // null.
                final String carName = getSelectedCarName();

                final Intent shortcutIntent = new Intent();
                final int id = NewRefuelShortuct.this.mIconImageSpinnerAdapter.getImageData(
                        carIconSpinner.getSelectedItemPosition()).iconImageId;

                Intent startRefuelIntent = new Intent(NewRefuelShortuct.this, RefuelItemActivity.class);
                startRefuelIntent.putExtra("name", carName);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startRefuelIntent);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, carName);
                // A non-zero id names a drawable resource, passed by package and id; otherwise the
                // entry's bitmap, such as the car photo that refreshData adds with only image set,
                // is put in the extras.
                if (id != 0) {
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(NewRefuelShortuct.this, id));
                } else {
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, NewRefuelShortuct.this.mIconImageSpinnerAdapter
                            .getImageData(carIconSpinner.getSelectedItemPosition()).image);
                }
                // RESULT_OK with these extras hands the shortcut description to the caller; finish
                // closes the configuration screen.
                NewRefuelShortuct.this.setResult(RESULT_OK, shortcutIntent);
                finish();
            }
        });

        // Builds the icon adapter before onCreate returns, so the OK handler finds
        // mIconImageSpinnerAdapter set.
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void refreshData() {
        final String selectedCarName = getSelectedCarName();
        final Bitmap carBitmap = selectedCarName != null ? MyCarsImageUtils.getCarImage(this, selectedCarName) : null;

        final List<Map<String, ImageData>> data = new ArrayList<Map<String, ImageData>>();
        if (carBitmap != null) {
            final Map<String, ImageData> itemData = new HashMap<String, ImageData>();
            final ImageData imgData = new ImageData();
            imgData.image = carBitmap;
            itemData.put("Icon", imgData);
            data.add(itemData);
        }

        for (final Integer id : IconsHelper.getImageIds()) {
            final Map<String, ImageData> itemData = new HashMap<String, ImageData>();
            final ImageData imgData = new ImageData();
            imgData.iconImageId = id;
            itemData.put("Icon", imgData);
            data.add(itemData);
        }

        String[] from = new String[] { "Icon" };
        int[] to = new int[] { R.id.image };

        this.mIconImageSpinnerAdapter = new ImageSpinnerAdapter(this, data, R.layout.icon_spinner_view, from, to);

        this.mCarIconSpinner.setAdapter(this.mIconImageSpinnerAdapter);

    }

    @Override
    public void refreshData(final MyCarDbAdapter dbAdapter) {
        refreshData();
    }

}
