package com.valbeno.android.mycar.location;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valbeno.android.mycar.view.LocationView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches the newest fused-location fix. Updates start in the constructor only if a location
 * permission is already granted.
 */
public class LocationProviderImpl implements LocationProvider {
    private final FragmentActivity mActivity;
    private Location mLastLocation;
    private boolean mIsConnected = false;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private static final String TAG = "LocationProviderImpl";
    private FusedLocationProviderClient mFusedLocationClient;


    public LocationProviderImpl (FragmentActivity activity) {
        mActivity = activity;

        // We can call the client immediately to create the object.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);

        createLocationRequest();
        createLocationCallback();

        // Without permission the provider stays disconnected. connect() must be called again once
        // access is granted.
        connect();
    }

    /**
     * Create location callback -> Is called executing the location request or when a new location is available
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                if (locationResult == null)
                {
                    return;
                }

                // A batch is ordered oldest first, so the newest fix is the one left in
                // mLastLocation.
                for (Location location : locationResult.getLocations())
                {
                    mLastLocation = location;

                    Log.i(TAG, "Location changed: " + location);
                }
            }
        };
    }

    /**
     * Create a high accuracy location request with a ten second interval
     */
    private void createLocationRequest() {
        // 10 * 1000 ms gives a 10-second desired interval.
        mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 10 * 1000).build();
    }

    /**
     *
     * A subclass of DialogFragment that can be returned as an error dialog.
     *
     */
    public static class ErrorDialogFragment extends DialogFragment
    {
        // Global field to contain the error dialog
        private Dialog mDialog;

        /**
         * Default constructor. Sets the dialog field to null
         */
        public ErrorDialogFragment()
        {
            super();

            mDialog = null;
        }

        /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog( Dialog dialog )
        {
            mDialog = dialog;
        }

        /**
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState )
        {
            return mDialog;
        }
    }

    /**
     * Get the address from a location in an asynchronous thread
     */
    private void getAddressFromLocation( LocationView locationView, Context context ) {
        // Geocoder.getFromLocation blocks on I/O, so the lookup runs off the main thread. The view
        // is then updated back on the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(()-> {
            // Locale.getDefault() follows whatever MyCarsLocale last set.
            Geocoder geocoder = new Geocoder( context, Locale.getDefault());

            List<Address> addresses = null;

            if( mLastLocation != null) {
                try {
                    addresses = geocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                    Log.e(TAG, "Unable to connect to Geocoder", ioException);
                }

                // A null or empty result, or an IOException, leaves the view's address unchanged.
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);

                    LocationAddress locationAddress = new LocationAddress();
                    locationAddress.setAddress(address);

                    mActivity.runOnUiThread(() -> locationView.updateAddress(locationAddress, context));
                }
            }

            return null;
        });
    }


    /**
     * Requests location updates if a location permission is granted
     * The method used to call connect on the client by another class
     */
    public void connect() {
        // Either fine or coarse permission is enough. The method returns early only when both are
        // missing.
        if (
                (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED))
        {
            return;
        } else {
            // Callbacks are delivered on the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());

            // This flag lets disconnect skip removal when updates were never requested.
            mIsConnected = true;
        }
    }

    /**
     * Disconnects to location services if it is still playing and should be stopped
     */
    public void disconnect() {
        if ( mIsConnected )
        {
            mFusedLocationClient.removeLocationUpdates( mLocationCallback );

            mIsConnected = false;
        }
    }

    /**
     * Get the last location if you are connected or not
     * @return Location
     */
    public Location getLocation() {
        if ( ( ContextCompat.checkSelfPermission( mActivity, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
                && ( ContextCompat.checkSelfPermission( mActivity, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) )
        {
            return null;
        }
        else
        {
            // The fetch is asynchronous, so the value returned below is the cached one. A first
            // call usually gets null or a stale fix.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(mActivity, location -> {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    mLastLocation = location;
                }
            });

            return mLastLocation;
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Log.i( TAG, "Location changed: " + location.toString() );

        // Same field the LocationCallback writes; the newest arrival from either path wins.
        mLastLocation = location;
    }

    @Override
    public void updateLocation(LocationView locationView) {
        if (mLastLocation != null) {
            locationView.updateLocation( mLastLocation );
        }
    }

    @Override
    public void updateLocationAndAddress( LocationView locationView )
    {
        updateLocation( locationView );
        // The lookup reads mLastLocation when the worker runs, which can be newer than the
        // location just shown.
        getAddressFromLocation( locationView, mActivity );
    }
}
