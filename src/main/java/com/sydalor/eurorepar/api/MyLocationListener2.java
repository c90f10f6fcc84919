/*
 * Does the same as its parent with the network provider, but keeps fixes in its own static imHere,
 * which hides the parent's, so network and GPS positions stay apart.
 */
package com.sydalor.eurorepar.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Keeps the last position given by the network provider in imHere.
 */
public class MyLocationListener2 extends MyLocationListener {

    public static Location imHere;

    public static void SetUpLocationListener(Context context) {
        Location last = register(context, LocationManager.NETWORK_PROVIDER, new MyLocationListener2());
        if (last != null) imHere = last;
    }

    @Override
    public void onLocationChanged(Location location) {
        imHere = location;
    }
}
