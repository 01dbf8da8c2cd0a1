package com.valbeno.android.mycar.location;

import android.location.Location;

import androidx.annotation.NonNull;

import com.valbeno.android.mycar.view.LocationView;

/**
 * Never produces a location; every connection and view call is a no-op.
 */
public class LocationProviderMock implements LocationProvider {

    /**
     * Does nothing in the mock.
     */
    public void connect() {
    }

    /**
     * Does nothing in the mock.
     */
    public void disconnect() {
    }

    /**
     * Always null, so callers must cope with a missing location.
     */
    public Location getLocation() {
        return null;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

    @Override
    public void updateLocation(LocationView locationView) {
        // Makes nothing because it is a Mock
    }

    @Override
    public void updateLocationAndAddress(LocationView locationView) {
        // Makes nothing because it is a Mock
    }
}
