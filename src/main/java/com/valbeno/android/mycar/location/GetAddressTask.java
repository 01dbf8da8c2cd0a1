/*
 * Reverse-geocodes a latitude/longitude pair off the UI thread and hands the result to a
 * LocationView on the UI thread. Callers wrap coordinates from a Location or from the view in an
 * AddressLocation and pass it to execute. doInBackground asks the platform Geocoder for one
 * address, and onPostExecute then pushes the resulting LocationAddress to the view.
 */
package com.valbeno.android.mycar.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.valbeno.android.mycar.view.LocationView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<GetAddressTask.AddressLocation, Void, LocationAddress> {

    private static final String TAG = "GetLocationTask";

    private final Context mLocalContext;
    private final LocationView mLocationView;
    private AddressUpdated mListener;

    public GetAddressTask(Context context, LocationView view) {
        super();
        mLocalContext = context;
        mLocationView = view;
    }

    /**
     * Copies the two coordinates at construction, so later changes to the source Location or view
     * do not affect a lookup already queued.
     */
    public static class AddressLocation {
        public double longitude, latitude;

        public AddressLocation(Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        public AddressLocation(LocationView view) {
            longitude = view.getLongitude();
            latitude = view.getLatitude();
        }
    }

    public interface AddressUpdated {

        void addressUpdate(LocationAddress addressRequested);

    }

    @Override
    protected LocationAddress doInBackground(AddressLocation... params) {
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(mLocalContext, Locale.getDefault());
        Log.e(TAG, "Get address for location:"+params[0].toString());
        LocationAddress location = new LocationAddress();

        try {
            addresses = geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1); // at most one result
        } catch (IOException ioException) {
            Log.e(TAG, "Cannot get location", ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "IllegalArgumentExeption", illegalArgumentException);
        }
        // addresses stays null when getFromLocation threw, and is empty when no address matched.
        if (addresses != null && addresses.size()>0) {
            location.setAddress(addresses.get(0));
        }

        return location;
    }

    @Override
    protected void onPostExecute(LocationAddress result) {
        Log.e(TAG, "Get address for location ended");
        // With no view, the result is dropped.
        if (mLocationView != null) {
            mLocationView.updateAddress(result, mLocalContext);
        }
    }

}
