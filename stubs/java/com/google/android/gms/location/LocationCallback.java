// Stand-in for Play services location's LocationCallback (location needs Google Play services).
package com.google.android.gms.location;

/** Receives the updates of FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
