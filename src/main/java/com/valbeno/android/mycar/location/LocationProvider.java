package com.valbeno.android.mycar.location;

import android.location.Location;

import androidx.annotation.NonNull;

import com.valbeno.android.mycar.view.LocationView;
import com.google.android.gms.location.LocationListener;

/**
 * Shared by the real and the no-op implementation. It also receives pushed fixes as a
 * fused-location LocationListener.
 */
public interface LocationProvider extends LocationListener {
    void connect();

    void disconnect();

    /**
     * May return null while no fix is known.
     */
    Location getLocation();

    @Override
    void onLocationChanged(@NonNull Location location);

    /**
     * Update the location in the view
     */
    void updateLocation(LocationView locationView);

    /**
     * Update the location and the address in the view
     */
    void updateLocationAndAddress(LocationView locationView);
}
