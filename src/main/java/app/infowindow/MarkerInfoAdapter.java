/*
 * Supplies the contents of a map marker's info window by inflating the POI list row and binding
 * the marker's tagged Poi into it through MapHelper.bindListItem. Because getInfoWindow returns
 * null, the map keeps its default frame and only the inner contents are replaced.
 */
package app.infowindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.alratia.fuellocator.R;

import app.maps.MapHelper;
import app.place.Poi;

/**
 * Fills the map's info window with the POI row of the marker, in the two-line form without icon.
 * Markers without a POI get the map's own info window.
 */
public final class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    public final Context context;

    public MarkerInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (!(marker.getTag() instanceof Poi)) {
            return null;
        }
        // The row is inflated without a parent view, since the map measures and draws the returned
        // view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_list_item_poi, null);
        MapHelper.bindListItem(context, 2, view, (Poi) marker.getTag());
        return view;
    }
}
