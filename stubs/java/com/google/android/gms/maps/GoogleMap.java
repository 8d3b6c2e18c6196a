// Stand-in for the Google Maps SDK's GoogleMap (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory map: it keeps the camera, map type, markers, the my-location layer and the
 * listeners. Camera listeners hear about each camera change on the main looper, as the renderer
 * reports them after the call; a finger dragging over the map pans the camera as a gesture. An
 * open info window is a view in the host layout; a click on it goes to the info window click
 * listener.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Makes the view of an info window: the whole window, or else only its contents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final MarkerOwner markerOwner = new MarkerOwner();
    /** The layout the map is shown in; null until a view exists. */
    ViewGroup host;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private LocationSource locationSource;
    private boolean locationSourceActive = false;
    private boolean myLocationEnabled = false;
    private Location myLocation;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private float touchX;
    private float touchY;
    private boolean dragging = false;

    GoogleMap(Context context) {
        this.context = context;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Moves at once; the listeners hear the same calls as after an animation. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        int width = host != null ? host.getWidth() : 0;
        int height = host != null ? host.getHeight() : 0;
        CameraPosition next = update.change.apply(camera, width, height, context.getResources().getDisplayMetrics().density);
        next = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        // A camera already where it is asked to be does not move: the listeners hear nothing.
        if (next.equals(camera)) {
            return;
        }
        camera = next;
        mainHandler.post(() -> {
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /**
     * A touch on the map's view. With gestures on, a dragging finger pans the camera: the
     * listeners hear a move started by a gesture, each move, and idle once the finger lifts.
     */
    boolean onTouch(MotionEvent event) {
        if (!uiSettings.isAllGesturesEnabled()) {
            return false;
        }
        // Only one-finger panning is handled here. The pinch-zoom, rotate and tilt gestures of the
        // real map have no effect in this stub.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    if (onCameraMoveStartedListener != null) {
                        onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                }
                camera = panned(touchX - event.getX(), touchY - event.getY());
                touchX = event.getX();
                touchY = event.getY();
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                return true;
            // A tap that never moved ends here with no other effect. Markers get no click and open
            // no info window, whereas the real map by default opens the tapped marker's info
            // window and moves the camera to it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (onCameraIdleListener != null) {
                        onCameraIdleListener.onCameraIdle();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /** The camera moved by the pixels on screen, in Web Mercator at the camera's zoom. */
    private CameraPosition panned(float dx, float dy) {
        double size = 256 * context.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * size + dx;
        double y = (0.5 - CameraUpdateFactory.mercatorY(camera.target.latitude) / (2 * Math.PI)) * size + dy;
        y = Math.max(0, Math.min(size, y));
        double longitude = ((x / size * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new CameraPosition(new LatLng(latitude, longitude), camera.zoom, camera.tilt, camera.bearing);
    }

    /** Restores a camera saved with the map's view state. */
    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerOwner);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and closes the info window. */
    public void clear() {
        closeInfoWindow();
        markers.clear();
    }

    public void setLocationSource(LocationSource source) {
        deactivateLocationSource();
        locationSource = source;
        activateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Needs a location permission. While on, the location source is active. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        deactivateLocationSource();
        myLocationEnabled = enabled;
        activateLocationSource();
    }

    /** The last position the location source pushed while the my-location layer was on. */
    @Deprecated
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    private void activateLocationSource() {
        // Without a LocationSource the layer gets no position in this stub, so getMyLocation stays
        // null. The real map falls back to its own location provider and draws the my-location
        // dot.
        if (myLocationEnabled && locationSource != null && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(location -> myLocation = location);
        }
    }

    /** Also called when the map's view is destroyed. */
    void deactivateLocationSource() {
        if (locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    private void openInfoWindow(Marker marker) {
        closeInfoWindow();
        infoWindowMarker = marker;
        if (host == null) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    view = frame(contents);
                }
            }
        }
        if (view == null) {
            view = defaultContents(marker);
        }
        view.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowView = view;
        // The view is added live to the host with default layout parameters, so it is not placed
        // over the marker. The real map draws the info window above the marker as a still image
        // whose inner views get no clicks.
        host.addView(view);
    }

    private void closeInfoWindow() {
        if (infoWindowView != null && host != null) {
            host.removeView(infoWindowView);
        }
        infoWindowView = null;
        infoWindowMarker = null;
    }

    private View frame(View contents) {
        LinearLayout frame = new LinearLayout(host.getContext());
        frame.addView(contents);
        return frame;
    }

    /** Title and snippet, as the map shows them when no adapter makes a view. */
    private View defaultContents(Marker marker) {
        TextView text = new TextView(host.getContext());
        String snippet = marker.getSnippet();
        text.setText(snippet == null || snippet.isEmpty() ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
        return frame(text);
    }

    private final class MarkerOwner implements Marker.Owner {
        @Override public void remove(Marker marker) {
            if (infoWindowMarker == marker) {
                closeInfoWindow();
            }
            markers.remove(marker);
        }

        @Override public void showInfoWindow(Marker marker) {
            // The map opens no info window for a marker without a title.
            if (markers.contains(marker) && marker.getTitle() != null) {
                openInfoWindow(marker);
            }
        }

        @Override public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                closeInfoWindow();
            }
        }

        @Override public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    }
}
