// Stand-in for the Google Maps SDK's LocationSource (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import android.location.Location;

/** Supplies the my-location layer of a map with positions. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Takes the positions a source pushes while it is active. */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
