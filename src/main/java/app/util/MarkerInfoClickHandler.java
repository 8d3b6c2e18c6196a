/*
 * Listens for clicks on info windows and passes the marker's tagged Poi, with the stored context,
 * to AppUtils.openDetails.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.place.Poi;

/**
 * Opens the details of the POI whose info window was clicked.
 */
public final class MarkerInfoClickHandler implements GoogleMap.OnInfoWindowClickListener {
    public final Context context;

    public MarkerInfoClickHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Markers tagged with anything other than a Poi are ignored, so a click on them does
        // nothing.
        if (marker.getTag() instanceof Poi) {
            AppUtils.openDetails(context, (Poi) marker.getTag());
        }
    }
}
