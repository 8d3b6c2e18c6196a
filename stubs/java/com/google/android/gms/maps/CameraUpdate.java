// Stand-in for the Google Maps SDK's CameraUpdate (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change, applied by GoogleMap.moveCamera/animateCamera to the map's current camera. */
public final class CameraUpdate {
    /** Works out the new camera from the current one and the map's size in pixels. */
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
