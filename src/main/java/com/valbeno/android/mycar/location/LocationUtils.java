package com.valbeno.android.mycar.location;

import android.content.Context;
import android.location.Location;

import com.valbeno.android.mycar.activity.R;

/**
 * Location constants and formatting helpers, not instantiated by the code shown.
 */
class LocationUtils {
    // Log tag
    public static final String APPTAG = "LocationUtils";

    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // The update interval
    private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 * 5 = 5000 ms. The int product is widened to long.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // A fast ceiling of update intervals, used when the app is visible
    private static final int FAST_CEILING_IN_SECONDS = 1;
    /**
     * 1000 * 1 = 1000 ms, the shortest interval accepted while the app is visible.
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    /**
     * getLatLng returns this when the location is null, so callers get "" rather than null.
     */
    private static final String EMPTY_STRING = "";

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST =
            9000;

    /**
     * Get the latitude and longitude from the Location object returned by
     * Location Services.
     *
     * @param currentLocation A Location object containing the current location
     * @return The latitude and longitude of the current location, or an empty
     * string if no location is available.
     */
    public static String getLatLng(Context context, Location currentLocation) {
        // If the location is valid
        if (currentLocation != null) {

            // Return the latitude and longitude as strings
            return context.getString(
                    R.string.latitude_longitude,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        } else {

            // Otherwise, return the empty string
            return EMPTY_STRING;
        }
    }
}
