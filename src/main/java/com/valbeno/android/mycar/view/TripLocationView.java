/*
 * Builds a form section for one trip endpoint: a location picker, a date field, a distance field
 * with its unit label, and a button that fills the distance with an estimated odometer reading.
 * The constructor inflates the layout and sets the label from the LocationView styled attribute.
 * It also turns location and address details on or off from the stored trip preferences. The
 * estimate only works after setCarName has been called, because the click handler looks the car up
 * by that name and uses the date currently typed in the date field. Other screens reach the inner
 * widgets through the getters and register them for change watching with addWidgetWatchers.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.reminder.CarStatsUtils;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Date;

/**
 * Place to handle UI and UX for Trip location.
 *
 */
public class TripLocationView extends LinearLayout {

    private LocationView mLocationView;

    private EditText mDate;
    private EditText mDistance;
    private TextView mLocationLabel;
    private TextView mDistanceUnit;
    private ImageButton mGuessOdo;

    private String mCarName;

    public TripLocationView(Context context) {
        this(context, null);
    }

    public TripLocationView(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.LocationView, 0, 0);
        // Index 0 is the first attribute of the LocationView styleable. The array is recycled
        // right after this read, so no other attribute can be read from it later.
        String labelValue = ta.getString(0);
        ta.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.trip_location_view, this, true);

        boolean defaultLocationEnabled = PreferencesHelper.getInstance().getHolder()
                .isTripLocationEnabled();
        boolean isDefaultAddressEnabled = PreferencesHelper.getInstance().getHolder()
                .isTripAddressEnabled();

        mLocationLabel = findViewById(R.id.location_label);
        mLocationLabel.setText(labelValue);

        mLocationView = findViewById(R.id.trip_location);
        mLocationView.enableDetails(defaultLocationEnabled, isDefaultAddressEnabled);
        mDate = findViewById(R.id.trip_date);
        mDistance = findViewById(R.id.trip_distance);
        mDistanceUnit = findViewById(R.id.trip_distance_unit);

        mGuessOdo = findViewById(R.id.guess_distance);
        mGuessOdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a car name the click does nothing, since the estimate is keyed on the
                // car and the typed date.
                if (mCarName != null && mDate != null) {
                    Double odometer;
                    MyCarDbAdapter dbAdapter = new MyCarDbAdapter(getContext());
                    // The date text is parsed as a date and time in the user's format, and that
                    // moment is the point at which the mileage is estimated.
                    Date initDate = DateUtils.parseUserDate(mDate.getText().toString(), DateType.DATETIME);
                    try {
                        dbAdapter.openWriteable();
                        // A null result means there is no estimate, and the distance field is left
                        // as it was. The finally block closes the adapter on every path, including
                        // when an exception is thrown.
                        odometer = CarStatsUtils.getEstimatedCarMileage(dbAdapter, initDate, mCarName);
                        if (odometer != null) {
                            CarVO car = CarDao.getCarByName(dbAdapter, mCarName);
                            // The car is loaded so that the rounded value is formatted in the
                            // distance unit recorded for that car.
                            mDistance.setText(ConverterUtils.getFormattedDistanceRounded(odometer, car.getDistanceUnit(), false));
                        }
                    } finally {
                        dbAdapter.close();
                    }
                }
            }
        });
    }

    public void setCarName(String carName) {
        mCarName = carName;
    }

    /**
     * distanceUnit is a string resource id, because TextView.setText(int) looks the text up in
     * resources.
     */
    public void setDistanceUnit(int distanceUnit) {
        if (mDistanceUnit != null) {
            mDistanceUnit.setText(distanceUnit);
        }
    }

    /**
     * @param watcher The watcher
     */
    public void addWidgetWatchers(MyCarsEditActivity watcher) {
        watcher.addWidgetWatcher(mLocationView);
        watcher.addWidgetWatcher(mDistance);
        watcher.addWidgetWatcher(mDate);
    }

    public ImageButton getAddressUpdateButton() {
        return mLocationView.getAddressUpdateButton();
    }

    public EditText getDateWidget() {
        return mDate;
    }

    public EditText getDistanceWidget() {
        return mDistance;
    }

    public TextView getLocationAddressTextView() {
        return mLocationView.getLocationAddressTextView();
    }

    public ImageButton getLocationUpdateButton() {
        return mLocationView.getLocationUpdateButton();
    }

    public LocationView getLocationView() {
        return mLocationView;
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

}
