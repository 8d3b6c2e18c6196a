/*
 * Marker images come from IconManager's MarkerIcons for each POI: their BitmapDescriptors are made
 * on first use and stored back on that object, while wide images with text go into the static
 * cache. Per-mode settings such as satellite view and wide markers are read through MapHelper, so
 * nothing here stores preferences. Nothing in this class removes entries from the cache, so it
 * holds one image for every pin and name pair drawn.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.format.FormatUtils;
import app.maps.MapHelper;
import app.place.LocationFix;
import app.place.MarkerIcons;
import app.place.Poi;

import icon.IconManager;

import java.util.HashMap;
import java.util.List;

/**
 * Map helpers shared by the map tab, the details map and the report maps: map type and layers from
 * the settings, POI markers (narrow pins, or wide ones with the POI's name), the selected POI and
 * fitting the camera to a location and its POIs. The map mode (1 map tab, 2 details, 3 missing
 * report, 4 erroneous report) keys the stored marker and layer settings.
 */
public final class MapUtils {

    /**
     * Images of wide markers, by pin image and name, so a marker that is drawn again reuses its
     * image.
     */
    public static final HashMap<String, BitmapDescriptor> cache = new HashMap<>();

    /** Zoom level for showing a single POI or position. */
    public static final float POI_ZOOM = 15.0F;

    /**
     * Private constructor: the class has only static members.
     */
    private MapUtils() {
    }

    /**
     * Readies the maps classes for a map view, so camera updates and marker images can be made
     * before its map is delivered.
     */
    public static void initMapView(final MapView mapView) {
        MapsInitializer.initialize(mapView.getContext());
    }

    /**
     * The on-screen zoom buttons, for zooming without gestures.
     */
    public static void prepareMap(final GoogleMap map) {
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Satellite (with labels) or the normal map, as stored for the map mode.
     */
    public static void applyMapMode(final GoogleMap map, final int mode, final Context context) {
        map.setMapType(MapHelper.isSatelliteMap(context, mode) ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * The my-location layer is on while the app may read the location, so it follows a permission
     * granted or taken back later.
     */
    public static void applyMapSettings(final GoogleMap map, final Context context) {
        // Passing false when neither permission is granted avoids the SecurityException that
        // enabling the layer without permission raises.
        map.setMyLocationEnabled(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Fits the camera to the location and the POIs, with the padding (pixels) on each side. Mode 1
     * moves the camera at once, any other mode animates it.
     */
    public static void fitCamera(final int mode, final GoogleMap map, final View view, final LocationFix center, final List<Poi> pois, final int padding) {
        // The bounds cover the location and every POI, so an empty POI list still gives valid
        // bounds around that single point.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(center.toLatLng());
        for (final Poi poi : pois) {
            builder.include(poi.fix.toLatLng());
        }
        // A map that is laid out is fitted to its own size.
        final CameraUpdate update = (view.getWidth() > 0) && (view.getHeight() > 0)
                ? CameraUpdateFactory.newLatLngBounds(builder.build(), view.getWidth(), view.getHeight(), padding)
                : CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        // moveCamera jumps to the new view; animateCamera moves there gradually.
        if (mode == 1) {
            map.moveCamera(update);
        } else {
            map.animateCamera(update);
        }
    }

    /**
     * The marker image of a POI: its pin, or with wide markers on for the map mode, its pin under
     * a label with its name. Null (the map's default marker) when the POI's icon has no pin image.
     */
    public static BitmapDescriptor createMarkerIcon(final Context context, final int mode, final Poi poi) {
        // Descriptors are stored on the MarkerIcons object, so later calls that get the same
        // object reuse them.
        final MarkerIcons icons = IconManager.getInstance().getIcon(poi);
        if (icons.normalBitmap == null) {
            return null;
        }
        if (icons.normalTarget == null) {
            icons.normalTarget = BitmapDescriptorFactory.fromBitmap(icons.normalBitmap);
        }
        // A POI with an empty key has no text for a label and keeps the narrow pin.
        if (!MapHelper.isWideMapMarkers(context, mode) || poi.key.isEmpty()) {
            return icons.normalTarget;
        }
        // The key pairs the pin bitmap's identity with the name, e.g. "1234\nAral"; the newline
        // keeps the hash digits apart from a name that starts with digits, so the same name with
        // another pin gets its own image.
        final String key = System.identityHashCode(icons.normalBitmap) + "\n" + poi.key;
        BitmapDescriptor wide = cache.get(key);
        if (wide == null) {
            wide = BitmapDescriptorFactory.fromBitmap(drawWideMarker(context, icons.normalBitmap, poi.key));
            cache.put(key, wide);
        }
        return wide;
    }

    /**
     * Adds the marker of a POI: titled with its key, its other lines as snippet, and the POI as
     * tag for the info window.
     */
    public static Marker addMarker(final Context context, final GoogleMap map, final int mode, final Poi poi) {
        // The snippet is the POI's fields for form 1 joined by newlines, with empty fields left
        // out by FormatUtils.join.
        final Marker marker = map.addMarker(new MarkerOptions()
                .position(poi.fix.toLatLng())
                .title(poi.key)
                .snippet(FormatUtils.join("\n", poi.getFields(1)).toString())
                .icon(createMarkerIcon(context, mode, poi)));
        // A null marker is returned as is, without a tag.
        if (marker != null) {
            // The tag is what MarkerInfoAdapter and MarkerInfoClickHandler read to find the POI.
            marker.setTag(poi);
        }
        return marker;
    }

    /**
     * Shows a POI as the selected one: its selected pin is drawn over its marker and the camera
     * centres on it.
     */
    public static void selectPoi(final GoogleMap map, final Poi poi) {
        final MarkerIcons icons = IconManager.getInstance().getIcon(poi);
        // Without a selected bitmap the target stays null, and the marker gets the map's default
        // marker.
        if ((icons.selectedTarget == null) && (icons.selectedBitmap != null)) {
            icons.selectedTarget = BitmapDescriptorFactory.fromBitmap(icons.selectedBitmap);
        }
        // Any marker already at this position is left in place; this adds a second one over it.
        final Marker marker = map.addMarker(new MarkerOptions()
                .position(poi.fix.toLatLng())
                .title(poi.key)
                .snippet(FormatUtils.join("\n", poi.getFields(1)).toString())
                .icon(icons.selectedTarget));
        if (marker != null) {
            marker.setTag(poi);
        }
        // The camera jumps without animation to the POI at POI_ZOOM.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(poi.fix.toLatLng(), POI_ZOOM));
    }

    /**
     * The pin centred under a rounded white label with the text, so the pin's tip stays the
     * bottom centre of the image, where the map anchors markers.
     */
    public static Bitmap drawWideMarker(final Context context, final Bitmap pin, final String label) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Sizes scale with density: at density 2.0 the padding is 8 px and the text 24 px.
        final float padding = 4.0F * density;
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12.0F * density);
        textPaint.setColor(Color.BLACK);
        // Example: text 60 px wide with an 8 px padding gives labelWidth 76.
        final int labelWidth = (int) Math.ceil(textPaint.measureText(label) + 2 * padding);
        final int labelHeight = (int) Math.ceil(textPaint.getFontSpacing() + 2 * padding);
        // The image is as wide as the wider of pin and label, and tall enough for the label
        // stacked over the pin.
        final int width = Math.max(pin.getWidth(), labelWidth);
        final Bitmap image = Bitmap.createBitmap(width, labelHeight + pin.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(image);
        final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(Color.WHITE);
        // The label is centred: a 76 px label over a 48 px pin gives width 76, left 0, and the pin
        // drawn from x 14.
        final float left = (width - labelWidth) / 2.0F;
        canvas.drawRoundRect(new RectF(left, 0, left + labelWidth, labelHeight), padding, padding, boxPaint);
        // ascent is negative, so the baseline lands the tops of the letters at padding below the
        // top of the box.
        canvas.drawText(label, left + padding, padding - textPaint.ascent(), textPaint);
        // The pin is drawn below the label, so its bottom edge is the image's bottom edge.
        canvas.drawBitmap(pin, (width - pin.getWidth()) / 2.0F, labelHeight, null);
        return image;
    }
}
