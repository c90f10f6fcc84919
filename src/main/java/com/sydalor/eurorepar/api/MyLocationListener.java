/*
 * Tracks the device position from the GPS provider in a static field shared by all instances.
 * SetUpLocationListener registers a new listener through register and seeds imHere with the
 * provider's last known fix, if there is one. Each later update from the LocationManager
 * overwrites that field. The status and provider callbacks do nothing.
 */
package com.sydalor.eurorepar.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the last position given by the GPS provider in imHere.
 */
public class MyLocationListener implements LocationListener {

    public static Location imHere;

    public static void SetUpLocationListener(Context context) {
        Location last = register(context, LocationManager.GPS_PROVIDER, new MyLocationListener());
        // getLastKnownLocation gives null when the provider has no fix yet, so imHere then keeps
        // its earlier value.
        if (last != null) imHere = last;
    }

    /** Asks the provider for updates to the listener and returns its last known position. */
    @SuppressLint("MissingPermission")
    static Location register(Context context, String provider, LocationListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Updates come at most every 5000 ms and only after a move of 10 m, on the calling
        // thread's Looper; without location permission this call throws.
        locationManager.requestLocationUpdates(provider, 5000, 10, listener);
        return locationManager.getLastKnownLocation(provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        imHere = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
