// Stand-in for the Google Maps SDK's CameraUpdateFactory (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Builds camera changes. Zoom levels follow Web Mercator: the world is 256 dp wide at zoom 0. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
    }

    /** Fits the bounds into the map's own size less the padding (pixels) on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) ->
                fit(bounds, width, height, padding, density));
    }

    /** Fits the bounds into a map of the given size, for maps that are not laid out yet. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight, density) ->
                fit(bounds, width, height, padding, density));
    }

    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        // A map that has no size yet is treated as one world tile.
        if (width <= 0 || height <= 0) {
            // The real SDK throws IllegalStateException when newLatLngBounds(bounds, padding) is
            // applied to a map that has no size yet; this stub falls back to one world tile
            // instead.
            width = Math.round(256 * density);
            height = width;
        }
        double usableWidth = Math.max(1, width - 2 * padding);
        double usableHeight = Math.max(1, height - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double lngFraction = lngSpan / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double tile = 256 * density;
        double zoom = GoogleMap.MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(usableWidth / tile / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(usableHeight / tile / latFraction));
        }
        return new CameraPosition(bounds.getCenter(), (float) zoom, 0, 0);
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
