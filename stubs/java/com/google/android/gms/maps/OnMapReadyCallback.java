// Stand-in for the Google Maps SDK's OnMapReadyCallback (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

/** Receives the map once a MapView or SupportMapFragment has it ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
